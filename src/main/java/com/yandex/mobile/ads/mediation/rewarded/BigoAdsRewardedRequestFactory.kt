/*
 * Builds a Bigo rewarded video request for a slot.
 */
package com.yandex.mobile.ads.mediation.rewarded

import sg.bigo.ads.api.RewardVideoAdRequest

internal class BigoAdsRewardedRequestFactory {

    fun create(
        slotId: String,
        bidId: String?
    ): RewardVideoAdRequest =
        RewardVideoAdRequest.Builder()
            .apply {
                withSlotId(slotId)
                // A null or empty bid id skips withBid, so the request carries only the slot id.
                if (!bidId.isNullOrEmpty()) {
                    withBid(bidId)
                }
            }
            .build()
}
