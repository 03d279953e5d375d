/*
 * Abstract base letting one subclass serve as ad listener, consent-update listener and
 * native-ad-loaded listener; its companion starts the Mobile Ads SDK with ads muted.
 */
package com.nortaro.tvhd

import android.content.Context

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd

abstract class AdmobClient : AdListener(),
    ConsentInfoUpdateListener,
    NativeAd.OnNativeAdLoadedListener {
    companion object {
        fun initialize(context: Context) {
            MobileAds.initialize(context)
            MobileAds.setAppMuted(true)
        }
    }
}
