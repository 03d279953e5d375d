/*
 * Maps an ad configuration entry to an AdObject variant selected by its engine string; unknown
 * engines or a missing required field give null.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.entries.AdObjectEntry
import ru.welsavia.channelone.tv1player.api.model.AdObject

fun AdObjectEntry.toAdObject(): AdObject? {
    return when (adsEngine) {
        "modern" -> {
            if (adsServerUrl != null) {
                AdObject.Modern(adsServerUrl)
            } else {
                null
            }
        }
        "yandex_ads_sdk" -> {
            if (yandexAdsNetworkPageId != null) {
                // A missing params map is passed on as an empty HashMap instead.
                AdObject.YandexInstream(yandexAdsNetworkPageId, yandexAdsNetworkCategory, yandexAdsNetworkParams ?: HashMap())
            } else {
                null
            }
        }
        else -> null
    }
}
