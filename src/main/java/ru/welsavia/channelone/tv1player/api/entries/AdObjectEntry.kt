/*
 * Gson-mapped description of one ad source: an engine name, an ad server URL, and Yandex ad
 * network settings. The companion holds engine names that adsEngine can be compared with. Each
 * field stays null when the JSON lacks it, and equals, hashCode and toString cover all five
 * fields.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdObjectEntry {

    @SerializedName("ads_engine")
    var adsEngine: String? = null
        private set

    @SerializedName("ads_server_url")
    val adsServerUrl: String? = null

    // page id used by yandex ad engine
    @SerializedName("yandex_ads_network_page_id")
    val yandexAdsNetworkPageId: String? = null

    // param used by yandex ad engine
    @SerializedName("yandex_ads_network_category")
    var yandexAdsNetworkCategory: String? = null
        private set

    // param used by yandex ad engine
    @SerializedName("yandex_ads_network_params")
    var yandexAdsNetworkParams: HashMap<String, String>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdObjectEntry) return false

        if (adsEngine != other.adsEngine) return false
        if (adsServerUrl != other.adsServerUrl) return false
        if (yandexAdsNetworkPageId != other.yandexAdsNetworkPageId) return false
        if (yandexAdsNetworkCategory != other.yandexAdsNetworkCategory) return false
        if (yandexAdsNetworkParams != other.yandexAdsNetworkParams) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adsEngine?.hashCode() ?: 0
        result = 31 * result + (adsServerUrl?.hashCode() ?: 0)
        result = 31 * result + (yandexAdsNetworkPageId?.hashCode() ?: 0)
        result = 31 * result + (yandexAdsNetworkCategory?.hashCode() ?: 0)
        result = 31 * result + (yandexAdsNetworkParams?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdObjectEntry(adsEngine=$adsEngine, adsServerUrl=$adsServerUrl, yandexAdsNetworkPageId=$yandexAdsNetworkPageId, yandexAdsNetworkCategory=$yandexAdsNetworkCategory, yandexAdsNetworkParams=$yandexAdsNetworkParams)"
    }

    companion object {
        /**
         * Engine names adsEngine can be compared against; adsEngine is a free string, so it may
         * hold values other than these two.
         */
        const val YANDEX_ADS_SDK_ENGINE_TYPE = "yandex_ads_sdk"
        const val MODERN_ENGINE_TYPE = "modern"
    }

}
