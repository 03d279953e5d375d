/*
 * Turns Bigo rewarded-ad callbacks into calls on a MediatedRewardedAdapterListener. Bigo errors
 * are converted by BigoAdsErrorFactory and then reported as load failures. onAdLoaded is not an
 * interface override, so other code must call it to set isLoaded and report the load.
 */
package com.yandex.mobile.ads.mediation.rewarded

import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener

internal class BigoAdsRewardedListener(
    private val mediatedRewardedAdapterListener: MediatedRewardedAdapterListener,
    private val errorFactory: BigoAdsErrorFactory
) : RewardAdInteractionListener {

    /**
     * Becomes true only in onAdLoaded and is never reset here, so a later error leaves it true.
     */
    var isLoaded: Boolean = false
        private set

    fun onAdLoaded() {
        isLoaded = true
        mediatedRewardedAdapterListener.onRewardedAdLoaded()
    }

    override fun onAdError(error: AdError) {
        onAdError(
            errorFactory.createBigoError(error)
        )
    }

    /**
     * Errors already in AdRequestError form can come in here directly and skip the factory.
     */
    fun onAdError(error: AdRequestError) {
        mediatedRewardedAdapterListener.onRewardedAdFailedToLoad(
            adRequestError = error
        )
    }

    override fun onAdImpression() {
        mediatedRewardedAdapterListener.onAdImpression()
    }

    override fun onAdClicked() {
        mediatedRewardedAdapterListener.onRewardedAdClicked()
        // Each click is reported twice, first as a click and then as leaving the application.
        mediatedRewardedAdapterListener.onRewardedAdLeftApplication()
    }

    override fun onAdOpened() {
        mediatedRewardedAdapterListener.onRewardedAdShown()
    }

    override fun onAdClosed() {
        mediatedRewardedAdapterListener.onRewardedAdDismissed()
    }

    override fun onAdRewarded() {
        // Bigo gives no reward details here, so null is passed.
        mediatedRewardedAdapterListener.onRewarded(reward = null)
    }
}
