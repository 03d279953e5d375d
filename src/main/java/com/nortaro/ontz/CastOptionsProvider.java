package com.nortaro.ontz;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import java.util.List;

/**
 * Provides Cast options for an app to interact with the Cast device.
 */
public class CastOptionsProvider implements OptionsProvider {
    /**
     * The receiver application id decides which receiver app a Cast session launches.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .build();
    }

    /**
     * Returns null, so no extra session providers are added.
     */
    @Override
    public List getAdditionalSessionProviders(Context context) {
        return null;
    }
}
