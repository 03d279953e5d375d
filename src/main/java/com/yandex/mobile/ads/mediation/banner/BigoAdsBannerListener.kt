package com.yandex.mobile.ads.mediation.banner

import android.view.View
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

/**
 * Adapts Bigo's AdInteractionListener callbacks to the mediated banner adapter listener. The
 * public onAdError and onAdLoaded overloads let callers report load results through the same
 * object.
 */
internal class BigoAdsBannerListener(
    private val mediatedBannerAdapterListener: MediatedBannerAdapter.MediatedBannerAdapterListener,
    private val errorFactory: BigoAdsErrorFactory,
) : AdInteractionListener {

    fun onAdError(error: AdRequestError) {
        mediatedBannerAdapterListener.onAdFailedToLoad(error)
    }

    fun onAdLoaded(banner: View) {
        mediatedBannerAdapterListener.onAdLoaded(banner)
    }

    /**
     * A Bigo AdError is converted by the error factory and then passed through the AdRequestError
     * overload to onAdFailedToLoad.
     */
    override fun onAdError(error: AdError) {
        val bigoError = errorFactory.createBigoError(error)
        onAdError(bigoError)
    }

    override fun onAdImpression() {
        mediatedBannerAdapterListener.onAdImpression()
    }

    /**
     * A click is reported twice: first as a click, then as leaving the application, in that order.
     */
    override fun onAdClicked() {
        mediatedBannerAdapterListener.onAdClicked()
        mediatedBannerAdapterListener.onAdLeftApplication()
    }

    override fun onAdOpened() = Unit

    override fun onAdClosed() = Unit
}
