/*
 * Stand-in for Google's consent library, which no registry serves: it can't locate anyone, so a
 * consent request answers with the status unknown and the location "in the EEA or unknown", unless
 * a test's own call to setLocationInEea gives the answer. The answer comes on the main thread.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context context;
    private Boolean locationInEea;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One for the application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    /** For a test: whether the user is in the EEA. */
    public void setLocationInEea(boolean inEea) {
        locationInEea = inEea;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return locationInEea == null || locationInEea;
    }
}
