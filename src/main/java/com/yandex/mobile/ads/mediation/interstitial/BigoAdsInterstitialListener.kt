/*
 * Relays Bigo interstitial callbacks to the mediation listener and records whether a load
 * succeeded. A click is reported twice, once as a click and once as leaving the application. SDK
 * errors are converted through the error factory, then reported as load failures just like the
 * adapter-side errors passed in directly.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

internal class BigoAdsInterstitialListener(
    private val mediatedInterstitialAdapterListener: MediatedInterstitialAdapter.MediatedInterstitialAdapterListener,
    private val errorFactory: BigoAdsErrorFactory,
) : AdInteractionListener {

    /**
     * This flag is set only by onAdLoaded and is never cleared in this class.
     */
    var isLoaded: Boolean = false
        private set

    override fun onAdImpression() {
        mediatedInterstitialAdapterListener.onAdImpression()
    }

    override fun onAdClicked() {
        mediatedInterstitialAdapterListener.onInterstitialClicked()
        mediatedInterstitialAdapterListener.onInterstitialLeftApplication()
    }

    override fun onAdOpened() {
        mediatedInterstitialAdapterListener.onInterstitialShown()
    }

    override fun onAdClosed() {
        mediatedInterstitialAdapterListener.onInterstitialDismissed()
    }

    override fun onAdError(error: AdError) {
        onAdError(errorFactory.createBigoError(error))
    }

    fun onAdError(error: AdRequestError) {
        mediatedInterstitialAdapterListener.onInterstitialFailedToLoad(error)
    }

    fun onAdLoaded() {
        isLoaded = true
        mediatedInterstitialAdapterListener.onInterstitialLoaded()
    }
}
