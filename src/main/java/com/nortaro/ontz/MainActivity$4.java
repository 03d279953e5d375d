package com.nortaro.ontz;

import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Users in the EEA, or whose location is unknown, get a notice and have ads hidden.
 */
class MainActivity$4 implements ConsentInfoUpdateListener {
    final MainActivity activity;

    MainActivity$4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity.appContext);
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {                                   // если пользователь в ЕЭЗ или его местоположение неизвестно, то
            Toast.makeText(activity, "We do not show ads for users outside Russia. TV+ works only in Russia.", Toast.LENGTH_LONG).show();
            activity.adsHidden = true;
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
    }
}
