/*
 * Describes an ad source as one of two sealed variants: Modern holds a single ad server URL, while
 * YandexInstream holds a page id, an optional category and a string parameter map. Because the
 * hierarchy is sealed, a `when` over AdObject can cover both cases without an else branch. Each
 * variant gives value equality and a matching hash over all of its properties.
 */
package ru.welsavia.channelone.tv1player.api.model

sealed class AdObject {

    class Modern(val adServerUrl: String) : AdObject() {

        override fun toString(): String {
            return "Modern(adServerUrl=$adServerUrl)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Modern) return false

            if (adServerUrl != other.adServerUrl) return false

            return true
        }

        override fun hashCode(): Int {
            return adServerUrl.hashCode()
        }
    }

    class YandexInstream(
        val yandexAdsNetworkPageId: String,
        val yandexAdsNetworkCategory: String?,
        val yandexAdsNetworkParams: HashMap<String, String>,
    ) : AdObject() {

        override fun toString(): String {
            return "YandexInstream(" +
                    "yandexAdsNetworkPageId=$yandexAdsNetworkPageId, " +
                    "yandexAdsNetworkCategory=$yandexAdsNetworkCategory, " +
                    "yandexAdsNetworkParams=$yandexAdsNetworkParams" +
                    ")"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is YandexInstream) return false

            if (yandexAdsNetworkPageId != other.yandexAdsNetworkPageId) return false
            if (yandexAdsNetworkCategory != other.yandexAdsNetworkCategory) return false
            // HashMap equality compares entries regardless of insertion order. Since the map is
            // mutable, the hash follows its current contents and shifts if it is changed after the
            // object is placed in a hash-based collection.
            if (yandexAdsNetworkParams != other.yandexAdsNetworkParams) return false

            return true
        }

        override fun hashCode(): Int {
            var result = yandexAdsNetworkPageId.hashCode()
            result = 31 * result + (yandexAdsNetworkCategory?.hashCode() ?: 0)
            result = 31 * result + yandexAdsNetworkParams.hashCode()
            return result
        }
    }
}
