/*
 * Holds the player's remote configuration as Gson deserializes it from JSON, keyed by the
 * @SerializedName names, with every raw field nullable so an absent key stays null. Public getters
 * turn raw values into usable ones: second counts become milliseconds, missing flags become false,
 * missing strings become empty, and source-order strings become VideoType values with a fixed
 * fallback. Orbits pass through OrbitMapper on each read. equals, hashCode and toString work on
 * the raw deserialized fields, not on the derived getters.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

import ru.welsavia.channelone.tv1player.api.mappers.OrbitMapper
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * Every field is a val with a null initializer. Gson fills the fields by reflection, so no Kotlin
 * code here assigns them after construction, and each getter reads whatever Gson wrote.
 */
class RemoteConfig {
    /**
     * True only when the version string starts with "1.". For example "1.4" gives true, while
     * "2.0" and "10.1" give false. A missing api_version also gives false.
     */
    val isActual get() = version?.startsWith("1.") ?: false

    @SerializedName("timezone_api_url")
    val timeZoneApiUrl: String? = null

    /**
     * Private, and read only by isActual and by equals, hashCode and toString.
     */
    @SerializedName("api_version")
    private val version: String? = null

    @SerializedName("player_title")
    val title: String? = null

    @SerializedName("streams_api_url")
    val apiUrl: String? = null

    /**
     * The single-URL and list forms of each endpoint are parsed independently, and nothing in this
     * class merges them.
     */
    @SerializedName("streams_api_urls")
    val apiUrls: List<String>? = null

    @SerializedName("ads_api_url")
    val apiAdUrl: String? = null

    @SerializedName("ads_api_urls")
    val apiAdUrls: List<String>? = null

    @SerializedName("hls_session_url")
    val hlsSessionUrl: String? = null

    @SerializedName("hls_session_urls")
    val hlsSessionUrls: List<String>? = null

    @SerializedName("streams_api_format")
    val apiFormat: ApiFormat? = null

    @SerializedName("pauseroll_delay_sec")
    private val pauseRollDelaySec: Int? = null

    /**
     * Converts seconds to milliseconds in Int arithmetic. A value of 5 gives 5000, and a missing
     * key gives 0.
     */
    val pauseRollDelay
        get() = (pauseRollDelaySec ?: 0) * 1000

    @SerializedName("drm_license_server_url")
    val apiSecureUrl: String? = null

    @SerializedName("enable_ad_injections")
    private val _usingAdInjections: Boolean? = null

    /**
     * A missing or null enable_ad_injections reads as false.
     */
    val isUsingAdInjections
        get() = _usingAdInjections ?: false

    @SerializedName("ad_injections_url")
    val adInjectionScheduleUrl: String? = null

    @SerializedName("ad_injections_urls")
    val adInjectionScheduleUrls: List<String>? = null

    @SerializedName("orbits")
    private val _orbits: List<OrbitApiModel>? = null

    @SerializedName("ad_injections_refresh_sec")
    private val _scheduleRefreshPeriodSec: Int? = null

    @SerializedName("midroll_on_start_timeout_sec")
    private val _midRollOnStartTimeoutSec: Int? = null

    /**
     * Stays in seconds, unlike the neighbouring period getters, and defaults to 30 when absent.
     */
    val midRollOnStartTimeoutSec get() = _midRollOnStartTimeoutSec ?: 30

    /**
     * A missing value becomes 0 ms, not a default period.
     */
    val scheduleRefreshPeriod get() = (_scheduleRefreshPeriodSec ?: 0) * 1000

    /**
     * Falls back to an empty string when epg_api_url is absent. Because it is a getter, declaring
     * it before its backing field is harmless.
     */
    val epgUrl get() = _epgUrl ?: ""

    @SerializedName("epg_api_url")
    private val _epgUrl: String? = null

    @SerializedName("timezone")
    val defaultTimezone: String? = null

    /**
     * filterNotNull drops null elements that Gson can place in a JSON array. Each remaining
     * element is mapped through OrbitMapper on every access, so each read builds a fresh list. A
     * missing key yields an empty ArrayList.
     */
    val orbits
        get() =
            _orbits?.filterNotNull()?.map { OrbitMapper.map(it) } ?: ArrayList()

    @SerializedName("connect_timeout_sec")
    private val _connectTimeoutSec: Int? = null

    /**
     * A missing key yields 0 ms. For example, 10 becomes 10000.
     */
    val connectTimeout
        get() = (_connectTimeoutSec ?: 0) * 1000

    @SerializedName("read_timeout_sec")
    private val _readTimeoutSec: Int? = null

    /**
     * Same conversion as connectTimeout: seconds times 1000, or 0 when absent.
     */
    val readTimeout
        get() = (_readTimeoutSec ?: 0) * 1000

    @SerializedName("ad_send_cookies")
    private val _adSendCookies: Boolean? = null

    /**
     * A missing ad_send_cookies reads as false.
     */
    val isAdSendCookies get() = _adSendCookies ?: false

    @SerializedName("adfox_getid_url")
    val adfoxGetIdUrl: String? = null

    @SerializedName("net_useragent")
    val userAgent: String? = null

    @SerializedName("show_debug_info")
    private val _showDebugInfo: Boolean? = null

    /**
     * A missing show_debug_info reads as false.
     */
    val isShowDebugInfo get() = _showDebugInfo ?: false

    @SerializedName("tracking")
    val tracking: Tracking? = null

    /**
     * Alias of sourceOrder, so the list is rebuilt on every read.
     */
    val srcOrder get() = sourceOrder

    @SerializedName("src_order")
    private val _configSourceOrder: List<String>? = null

    /**
     * A null or empty src_order falls back to getDefaultSourceOrder(). Otherwise each string is
     * converted in its original order. For example, ["hls","mpd","dash"] gives [HLS, MPD,
     * UNKNOWN].
     */
    val sourceOrder: List<VideoType>
        get() = _configSourceOrder?.takeIf { it.isNotEmpty() }?.toSourceOrder() ?: getDefaultSourceOrder()

    /**
     * Returns a new list on each call, ordered MPDP, MPD, HLS.
     */
    fun getDefaultSourceOrder(): List<VideoType> {
        return listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)
    }

    /**
     * Folds into one ArrayList and preserves input order and duplicates. Names match the enum
     * constant names case-insensitively, so "mpdp" and "MPDP" both map to MPDP. Unrecognised
     * strings are kept as UNKNOWN rather than dropped, so the result always has the same size as
     * the input.
     */
    private fun List<String>.toSourceOrder(): List<VideoType> =
        fold(ArrayList()) { order, source ->
            order.apply {
                add(
                    when {
                        source.equals(VideoType.MPDP.name, true) -> VideoType.MPDP
                        source.equals(VideoType.MPD.name, true) -> VideoType.MPD
                        source.equals(VideoType.HLS.name, true) -> VideoType.HLS
                        else -> VideoType.UNKNOWN
                    }
                )
            }
        }


    @SerializedName("one_url_play_tries")
    private val _oneUrlPlayTries: Int? = null

    /**
     * Defaults to 1 try when one_url_play_tries is absent.
     */
    val maxTriesForOneUrl get() = _oneUrlPlayTries ?: 1

    @SerializedName("restrictions_api_url")
    private val _restrictionsApiUrl: String? = null

    @SerializedName("restrictions_api_urls")
    private val _restrictionsApiUrls: List<String>? = null

    @SerializedName("restrictions_replacement_url")
    private val _restrictionsReplacementUrl: String? = null

    @SerializedName("restrictions_period_sec")
    private val _restrictionsRefreshPeriodSec: Int? = null

    @SerializedName("whoami_urls")
    val proxyTypeIpList: List<String>? = null

    /**
     * Empty string when restrictions_api_url is absent.
     */
    val restrictionsApiUrl get() = _restrictionsApiUrl ?: ""

    /**
     * Empty list, never null, when restrictions_api_urls is absent.
     */
    val restrictionsApiUrls: List<String> get() = _restrictionsApiUrls ?: emptyList()

    /**
     * Empty string when restrictions_replacement_url is absent.
     */
    val restrictionsReplacementUrl get() = _restrictionsReplacementUrl ?: ""

    /**
     * Defaults to 60 s, which gives 60000 ms. The multiplication uses 1000L, so the product is
     * computed as Long rather than Int.
     */
    val restrictionsRefreshPeriod: Long get() = (_restrictionsRefreshPeriodSec ?: 60) * 1000L

    @SerializedName("min_buffer_sec")
    private val _minBufferSec: Int? = null

    @SerializedName("max_buffer_sec")
    private val _maxBufferSec: Int? = null

    @SerializedName("buffer_for_playback_sec")
    private val _maxBufferForPlayback: Int? = null

    @SerializedName("buffer_for_playback_after_rebuffer_sec")
    private val _bufferForPlaybackAfterRebuffer: Int? = null

    @SerializedName("enable_tns_heartbeat_during_ads")
    private val _enableTnsHeartbeatDuringAds: Boolean? = null

    /**
     * A missing enable_tns_heartbeat_during_ads reads as false.
     */
    val isEnableTnsHeartbeatDuringAds get() = _enableTnsHeartbeatDuringAds ?: false

    /**
     * Despite the Sec suffix, this returns milliseconds. It returns null rather than 0 when the
     * key is absent, unlike the timeout getters. For example, 15 becomes 15000.
     */
    val minBufferSec get() = _minBufferSec?.let { it * 1000 }

    val maxBufferSec get() = _maxBufferSec?.let { it * 1000 }

    /**
     * Reads the buffer_for_playback_sec value stored in _maxBufferForPlayback, scaled to
     * milliseconds, or null when absent.
     */
    val bufferForPlayback get() = _maxBufferForPlayback?.let { it * 1000 }

    /**
     * Milliseconds, or null when buffer_for_playback_after_rebuffer_sec is absent.
     */
    val bufferForPlaybackAfterRebuffer get() = _bufferForPlaybackAfterRebuffer?.let { it * 1000 }

    @SerializedName("caf_sender")
    val cafSender: CafSender? = null

    @SerializedName("ads_api_objects")
    val adObjectsEntry: AdObjectsEntry? = null

    /**
     * Compares raw backing fields, not getter results. A config with pauseroll_delay_sec missing
     * and one with it set to 0 are therefore unequal, even though both report pauseRollDelay as 0.
     * A new serialized field needs a matching line here, in hashCode and in toString.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RemoteConfig) return false

        if (timeZoneApiUrl != other.timeZoneApiUrl) return false
        if (version != other.version) return false
        if (title != other.title) return false
        if (apiUrl != other.apiUrl) return false
        if (apiUrls != other.apiUrls) return false
        if (apiAdUrl != other.apiAdUrl) return false
        if (apiAdUrls != other.apiAdUrls) return false
        if (hlsSessionUrl != other.hlsSessionUrl) return false
        if (hlsSessionUrls != other.hlsSessionUrls) return false
        if (apiFormat != other.apiFormat) return false
        if (pauseRollDelaySec != other.pauseRollDelaySec) return false
        if (apiSecureUrl != other.apiSecureUrl) return false
        if (_usingAdInjections != other._usingAdInjections) return false
        if (adInjectionScheduleUrl != other.adInjectionScheduleUrl) return false
        if (adInjectionScheduleUrls != other.adInjectionScheduleUrls) return false
        // Compares the raw orbit models rather than the mapped orbits, so equality does not depend
        // on OrbitMapper.
        if (_orbits != other._orbits) return false
        if (_scheduleRefreshPeriodSec != other._scheduleRefreshPeriodSec) return false
        if (_connectTimeoutSec != other._connectTimeoutSec) return false
        if (_readTimeoutSec != other._readTimeoutSec) return false
        if (_adSendCookies != other._adSendCookies) return false
        if (adfoxGetIdUrl != other.adfoxGetIdUrl) return false
        if (userAgent != other.userAgent) return false
        if (_showDebugInfo != other._showDebugInfo) return false
        if (tracking != other.tracking) return false
        if (_configSourceOrder != other._configSourceOrder) return false
        if (_oneUrlPlayTries != other._oneUrlPlayTries) return false
        if (_restrictionsApiUrl != other._restrictionsApiUrl) return false
        if (_restrictionsApiUrls != other._restrictionsApiUrls) return false
        if (_restrictionsReplacementUrl != other._restrictionsReplacementUrl) return false
        if (_restrictionsRefreshPeriodSec != other._restrictionsRefreshPeriodSec) return false
        if (proxyTypeIpList != other.proxyTypeIpList) return false
        if (_minBufferSec != other._minBufferSec) return false
        if (_maxBufferSec != other._maxBufferSec) return false
        if (_maxBufferForPlayback != other._maxBufferForPlayback) return false
        if (_bufferForPlaybackAfterRebuffer != other._bufferForPlaybackAfterRebuffer) return false
        if (_epgUrl != other._epgUrl) return false
        if (_enableTnsHeartbeatDuringAds != other._enableTnsHeartbeatDuringAds) return false
        if (defaultTimezone != other.defaultTimezone) return false
        if (_midRollOnStartTimeoutSec != other._midRollOnStartTimeoutSec) return false
        if (cafSender != other.cafSender) return false
        if (adObjectsEntry != other.adObjectsEntry) return false

        return true
    }

    /**
     * Uses the same fields in the same order as equals and folds them with the usual
     * multiply-by-31 scheme, with null contributing 0. Two configs that equals accepts therefore
     * always produce the same hash.
     */
    override fun hashCode(): Int {
        var result = timeZoneApiUrl?.hashCode() ?: 0
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (apiUrl?.hashCode() ?: 0)
        result = 31 * result + (apiUrls?.hashCode() ?: 0)
        result = 31 * result + (apiAdUrl?.hashCode() ?: 0)
        result = 31 * result + (apiAdUrls?.hashCode() ?: 0)
        result = 31 * result + (hlsSessionUrl?.hashCode() ?: 0)
        result = 31 * result + (hlsSessionUrls?.hashCode() ?: 0)
        result = 31 * result + (apiFormat?.hashCode() ?: 0)
        result = 31 * result + (pauseRollDelaySec?.hashCode() ?: 0)
        result = 31 * result + (apiSecureUrl?.hashCode() ?: 0)
        result = 31 * result + (_usingAdInjections?.hashCode() ?: 0)
        result = 31 * result + (adInjectionScheduleUrl?.hashCode() ?: 0)
        result = 31 * result + (adInjectionScheduleUrls?.hashCode() ?: 0)
        result = 31 * result + (_orbits?.hashCode() ?: 0)
        result = 31 * result + (_scheduleRefreshPeriodSec?.hashCode() ?: 0)
        result = 31 * result + (_connectTimeoutSec?.hashCode() ?: 0)
        result = 31 * result + (_readTimeoutSec?.hashCode() ?: 0)
        result = 31 * result + (_adSendCookies?.hashCode() ?: 0)
        result = 31 * result + (adfoxGetIdUrl?.hashCode() ?: 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        result = 31 * result + (_showDebugInfo?.hashCode() ?: 0)
        result = 31 * result + (tracking?.hashCode() ?: 0)
        result = 31 * result + (_configSourceOrder?.hashCode() ?: 0)
        result = 31 * result + (_oneUrlPlayTries?.hashCode() ?: 0)
        result = 31 * result + (_restrictionsApiUrl?.hashCode() ?: 0)
        result = 31 * result + (_restrictionsApiUrls?.hashCode() ?: 0)
        result = 31 * result + (_restrictionsReplacementUrl?.hashCode() ?: 0)
        result = 31 * result + (_restrictionsRefreshPeriodSec?.hashCode() ?: 0)
        result = 31 * result + (proxyTypeIpList?.hashCode() ?: 0)
        result = 31 * result + (_minBufferSec?.hashCode() ?: 0)
        result = 31 * result + (_maxBufferSec?.hashCode() ?: 0)
        result = 31 * result + (_maxBufferForPlayback?.hashCode() ?: 0)
        result = 31 * result + (_bufferForPlaybackAfterRebuffer?.hashCode() ?: 0)
        result = 31 * result + (_epgUrl?.hashCode() ?: 0)
        result = 31 * result + (_enableTnsHeartbeatDuringAds?.hashCode() ?: 0)
        result = 31 * result + (defaultTimezone?.hashCode() ?: 0)
        result = 31 * result + (_midRollOnStartTimeoutSec?.hashCode() ?: 0)
        result = 31 * result + (cafSender?.hashCode() ?: 0)
        result = 31 * result + (adObjectsEntry?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the raw fields, including private ones such as version and the underscore-prefixed
     * values, rather than the converted getters.
     */
    override fun toString(): String {
        return "RemoteConfig(timeZoneApiUrl=$timeZoneApiUrl, version=$version, title=$title, apiUrl=$apiUrl, apiUrls=$apiUrls, apiAdUrl=$apiAdUrl, apiAdUrls=$apiAdUrls, hlsSessionUrl=$hlsSessionUrl, hlsSessionUrls=$hlsSessionUrls, apiFormat=$apiFormat, pauseRollDelaySec=$pauseRollDelaySec, apiSecureUrl=$apiSecureUrl, _usingAdInjections=$_usingAdInjections, adInjectionScheduleUrl=$adInjectionScheduleUrl, adInjectionScheduleUrls=$adInjectionScheduleUrls, _orbits=$_orbits, _scheduleRefreshPeriodSec=$_scheduleRefreshPeriodSec, _connectTimeoutSec=$_connectTimeoutSec, _readTimeoutSec=$_readTimeoutSec, _adSendCookies=$_adSendCookies, adfoxGetIdUrl=$adfoxGetIdUrl, userAgent=$userAgent, _showDebugInfo=$_showDebugInfo, tracking=$tracking, _configSourceOrder=$_configSourceOrder, _oneUrlPlayTries=$_oneUrlPlayTries, _restrictionsApiUrl=$_restrictionsApiUrl, _restrictionsApiUrls=$_restrictionsApiUrls, _restrictionsReplacementUrl=$_restrictionsReplacementUrl, _restrictionsRefreshPeriodSec=$_restrictionsRefreshPeriodSec, proxyTypeIpList=$proxyTypeIpList, _minBufferSec=$_minBufferSec, _maxBufferSec=$_maxBufferSec, _maxBufferForPlayback=$_maxBufferForPlayback, _bufferForPlaybackAfterRebuffer=$_bufferForPlaybackAfterRebuffer, _epgUrl=$_epgUrl, _enableTnsHeartbeatDuringAds=$_enableTnsHeartbeatDuringAds, defaultTimezone=$defaultTimezone, _midRollOnStartTimeoutSec=$_midRollOnStartTimeoutSec, cafSender=$cafSender, adObjectsEntry=$adObjectsEntry)"
    }


}
