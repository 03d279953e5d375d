/*
 * Groups the endpoints a live stream works with: a single URL and a list form for the main, ad and
 * HLS APIs, plus epgUrl, the ad-restrictions URL, an optional ad-injection schedule URL, an
 * optional apiFormat and optional proxy-type URLs. Beyond holding them, the class only supplies
 * value semantics. toString prints every property, equals compares them one by one, and hashCode
 * folds them in the same order. As a result, two instances built from equal values behave as one
 * key in sets and maps.
 */
package ru.welsavia.channelone.tv1player.api.model

import ru.welsavia.channelone.tv1player.api.entries.ApiFormat

class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val apiHlsUrl: String,
    val apiHlsUrls: List<String>,
    val apiFormat: ApiFormat?,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String,
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String,
) {
    override fun toString(): String {
        return "LiveStreamApiDataSource(" +
            "apiUrl=$apiUrl, " +
            "apiUrls=$apiUrls, " +
            "apiAdUrl=$apiAdUrl, " +
            "apiAdUrls=$apiAdUrls, " +
            "apiHlsUrl=$apiHlsUrl, " +
            "apiHlsUrls=$apiHlsUrls, " +
            "apiFormat=$apiFormat, " +
            "proxyTypeUrls=$proxyTypeUrls, " +
            "epgUrl=$epgUrl, " +
            "adInjectionsScheduleUrl=$adInjectionsScheduleUrl, " +
            "adRestrictionsApiUrl=$adRestrictionsApiUrl" +
            ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStreamApiDataSource) return false

        // Fields are checked in declaration order, and the first mismatch returns false. List
        // fields match only when they hold equal URLs in the same order.
        if (apiUrl != other.apiUrl) return false
        if (apiUrls != other.apiUrls) return false
        if (apiAdUrl != other.apiAdUrl) return false
        if (apiAdUrls != other.apiAdUrls) return false
        if (apiHlsUrl != other.apiHlsUrl) return false
        if (apiHlsUrls != other.apiHlsUrls) return false
        if (apiFormat != other.apiFormat) return false
        if (proxyTypeUrls != other.proxyTypeUrls) return false
        if (epgUrl != other.epgUrl) return false
        if (adInjectionsScheduleUrl != other.adInjectionsScheduleUrl) return false
        if (adRestrictionsApiUrl != other.adRestrictionsApiUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next hash. With apiUrl hashing
        // to a and apiUrls to b, the value after the second step is 31*a + b. Int overflow wraps
        // silently, which does not affect hashing.
        var result = apiUrl.hashCode()
        result = 31 * result + apiUrls.hashCode()
        result = 31 * result + apiAdUrl.hashCode()
        result = 31 * result + apiAdUrls.hashCode()
        result = 31 * result + apiHlsUrl.hashCode()
        result = 31 * result + apiHlsUrls.hashCode()
        // A null apiFormat, proxyTypeUrls or adInjectionsScheduleUrl contributes 0, so the fold
        // stays defined when these optional fields are absent.
        result = 31 * result + (apiFormat?.hashCode() ?: 0)
        result = 31 * result + (proxyTypeUrls?.hashCode() ?: 0)
        result = 31 * result + epgUrl.hashCode()
        result = 31 * result + (adInjectionsScheduleUrl?.hashCode() ?: 0)
        result = 31 * result + adRestrictionsApiUrl.hashCode()
        return result
    }
}
