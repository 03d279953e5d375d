/*
 * Holds the remote player configuration as Gson reads it from JSON, and exposes it through getters
 * that fill in defaults and convert units. Raw values live in nullable constructor properties; the
 * underscored private ones are reachable only through the derived getters below. Most duration
 * getters turn seconds into milliseconds. Each getter recomputes its result on every access, so
 * mapped lists such as orbits are rebuilt each time they are read.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry
import ru.welsavia.channelone.tv1player.api.mappers.OrbitMapper
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * Every property is nullable because Gson leaves keys that are missing from the JSON as null,
 * whatever the declared Kotlin type.
 */
data class RemoteConfig(
    @SerializedName("timezone_api_url") val timeZoneApiUrl: String?,
    @SerializedName("api_version") val version: String?,
    @SerializedName("player_title") val title: String?,
    @SerializedName("streams_api_url") val apiUrl: String?,
    @SerializedName("streams_api_urls") val apiUrls: List<String>?,
    @SerializedName("ads_api_url") val apiAdUrl: String?,
    @SerializedName("ads_api_urls") val apiAdUrls: List<String>?,
    @SerializedName("hls_session_url") val hlsSessionUrl: String?,
    @SerializedName("hls_session_urls") val hlsSessionUrls: List<String>?,
    @SerializedName("streams_api_format") val apiFormat: ApiFormat?,
    @SerializedName("pauseroll_delay_sec") val pauseRollDelaySec: Int?,
    @SerializedName("drm_license_server_url") val apiSecureUrl: String?,
    @SerializedName("enable_ad_injections") private val _usingAdInjections: Boolean?,
    @SerializedName("ad_injections_url") val adInjectionScheduleUrl: String?,
    @SerializedName("ad_injections_urls") val adInjectionScheduleUrls: List<String>?,
    @SerializedName("orbits") private val _orbits: List<OrbitApiModel?>?,
    @SerializedName("ad_injections_refresh_sec") private val _scheduleRefreshPeriodSec: Int?,
    @SerializedName("auto_playback_after_resume") private val _autoPlaybackAfterResume: Boolean?,
    @SerializedName("connect_timeout_sec") private val _connectTimeoutSec: Int?,
    @SerializedName("read_timeout_sec") private val _readTimeoutSec: Int?,
    @SerializedName("ad_send_cookies") private val _adSendCookies: Boolean?,
    @SerializedName("adfox_getid_url") val adfoxGetIdUrl: String?,
    @SerializedName("net_useragent") val userAgent: String?,
    @SerializedName("show_debug_info") private val _showDebugInfo: Boolean?,
    @SerializedName("tracking") val tracking: Tracking?,
    @SerializedName("src_order") private val _configSourceOrder: List<String>?,
    @SerializedName("one_url_play_tries") private val _oneUrlPlayTries: Int?,
    @SerializedName("restrictions_api_url") private val _restrictionsApiUrl: String?,
    @SerializedName("restrictions_api_urls") private val _restrictionsApiUrls: List<String>?,
    @SerializedName("restrictions_replacement_url") private val _restrictionsReplacementUrl: String?,
    @SerializedName("restrictions_period_sec") private val _restrictionsRefreshPeriodSec: Int?,
    @SerializedName("whoami_urls") val proxyTypeIpList: List<String>?,
    @SerializedName("min_buffer_sec") private val _minBufferSec: Int?,
    @SerializedName("max_buffer_sec") private val _maxBufferSec: Int?,
    @SerializedName("buffer_for_playback_sec") private val _maxBufferForPlayback: Int?,
    @SerializedName("buffer_for_playback_after_rebuffer_sec") private val _bufferForPlaybackAfterRebuffer: Int?,
    @SerializedName("ads_engine") private val _adsEngine: String?,
    @SerializedName("epg_api_url") private val _epgUrl: String?,
    @SerializedName("enable_tns_heartbeat_during_ads") private val _enableTnsHeartbeatDuringAds: Boolean?,
    @SerializedName("timezone") val defaultTimezone: String?,
    @SerializedName("midroll_on_start_timeout_sec") val _midRollOnStartTimeoutSec: Int?,
    @SerializedName("caf_sender") val cafSender: CafSender?,
    @SerializedName("ads_api_objects") val adObjectsEntry: AdObjectsEntry?
) {

    // Null entries are dropped before OrbitMapper.map is called, and a missing orbits key gives an
    // empty list rather than null.
    val orbits: List<Orbit> get() = _orbits?.filterNotNull()?.map { OrbitMapper.map(it) } ?: ArrayList()
    // Converts seconds to milliseconds, so a value of 15 gives 15000; when the value is absent the
    // result is 0.
    val connectTimeout get() = _connectTimeoutSec?.times(1000) ?: 0
    val readTimeout get() = _readTimeoutSec?.times(1000) ?: 0
    val isShowDebugInfo get() = _showDebugInfo ?: false
    val isUsingAdInjections get() = _usingAdInjections ?: false
    val scheduleRefreshPeriod get() = _scheduleRefreshPeriodSec?.times(1000) ?: 0
    // Builds the order in which stream types are tried from the src_order entries.
    fun getSrcOrder(): List<VideoType> {
        val src = _configSourceOrder
        // A missing or empty list falls back to MPDP, MPD, HLS. Otherwise each entry is compared
        // with the enum names ignoring case, so "hls" gives HLS and "dash" gives UNKNOWN. The
        // result has one element per input entry, duplicates included.
        return if (src.isNullOrEmpty()) listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS) else src.map {
            if (it.equals(VideoType.MPDP.name, true)) VideoType.MPDP
            else if (it.equals(VideoType.MPD.name, true)) VideoType.MPD
            else if (it.equals(VideoType.HLS.name, true)) VideoType.HLS
            else VideoType.UNKNOWN
        }
    }

    // Defaults to one try per URL when the key is missing.
    val maxTriesForOneUrl get() = _oneUrlPlayTries ?: 1
    // Multiplies by a Long, so the product is computed as Long; 30 gives 30000L, and a missing
    // value gives 60000L.
    val restrictionsRefreshPeriod get() = (_restrictionsRefreshPeriodSec?.times(1000L)) ?: 60_000L
    // Missing URLs come back as empty strings or empty lists instead of null.
    val restrictionsApiUrl get() = _restrictionsApiUrl ?: ""
    val restrictionsApiUrls get() = _restrictionsApiUrls ?: emptyList()
    val restrictionsReplacementUrl get() = _restrictionsReplacementUrl ?: ""
    // Despite the Sec suffix this returns milliseconds, so 2 gives 2000; it stays null when
    // absent, leaving the default to the caller.
    val minBufferSec get() = _minBufferSec?.times(1000)
    val maxBufferSec get() = _maxBufferSec?.times(1000)
    // Unlike the other durations this is not converted: it stays in seconds and defaults to 30.
    val midRollOnStartTimeoutSec get() = _midRollOnStartTimeoutSec ?: 30
    val epgUrl get() = _epgUrl ?: ""

    // Only the exact lowercase strings "modern" and "legacy" are matched; null or any other value,
    // including "Modern", selects ADS_LEGACY.
    fun getAdsEngine() = when (_adsEngine) {
        "modern" -> AdsSdkType.ADS_MODERN
        "legacy" -> AdsSdkType.ADS_LEGACY
        else -> AdsSdkType.ADS_LEGACY // default to legacy ads
    }

    // Also milliseconds, and null when absent, like minBufferSec.
    val bufferForPlayback get() = _maxBufferForPlayback?.times(1000)
    val bufferForPlaybackAfterRebuffer get() = _bufferForPlaybackAfterRebuffer?.times(1000)

    // A plain string prefix check: "1.4" is true, while "2.0", "10.1" and a missing version are
    // false.
    val isActual get() = version?.startsWith("1.") ?: false
    val isAutoPlaybackAfterResume get() = _autoPlaybackAfterResume ?: false
    val isAdSendCookies get() = _adSendCookies ?: false
    val isEnableTnsHeartbeatDuringAds get() = _enableTnsHeartbeatDuringAds ?: false

    // Converts the pause-roll delay from seconds to milliseconds, giving 0 when it is absent.
    val pauseRollDelay get() = pauseRollDelaySec?.times(1000) ?: 0
}
