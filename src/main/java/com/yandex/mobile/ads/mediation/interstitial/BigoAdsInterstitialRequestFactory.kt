/*
 * Builds an interstitial request for a slot, attaching the bid only when one is present and
 * non-empty.
 */
package com.yandex.mobile.ads.mediation.interstitial

import sg.bigo.ads.api.InterstitialAdRequest

internal class BigoAdsInterstitialRequestFactory {

    fun create(slotId: String, bidId: String?): InterstitialAdRequest = InterstitialAdRequest.Builder().apply {
        withSlotId(slotId)
        bidId?.runIf(isNotEmpty()) {
            withBid(this)
        }
    }.build()
}
