package com.yandex.mobile.ads.mediation.banner

import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAdRequest

/**
 * Builds a Bigo BannerAdRequest for one slot and one ad size, adding a bid only when one is
 * supplied.
 */
internal class BigoAdsBannerRequestFactory {

    fun create(slotId: String, size: AdSize, bidId: String?): BannerAdRequest {
        return BannerAdRequest.Builder()
            .withAdSizes(size)
            .withSlotId(slotId)
            .apply {
                // Null and empty bid ids are skipped, so the check guarantees the non-null
                // assertion below holds and withBid never gets an empty string.
                if (bidId.isNullOrEmpty().not()) {
                    withBid(bidId!!)
                }
            }.build()
    }
}
