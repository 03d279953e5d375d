/*
 * Holds player settings in one mutable object that starts with defaults, is filled from a
 * RemoteConfig by populateWithRemoteConfig, and is then marked complete by
 * setConfigurationComplete, which moves configurationState from IN_PROGRESS to COMPLETE. Most
 * properties have private setters, so outside code can change them only through these methods. A
 * few display and behaviour flags stay publicly writable. Instances come only from
 * createConfiguration, because the constructor is private. PlayerDataSourceMapper reads the filled
 * fields to build a PlayerDataSource and to work out restriction settings.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.concurrent.TimeUnit

import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry
import ru.welsavia.channelone.tv1player.api.entries.ApiFormat
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * Класс-конфигурация, который используется плеером для настройки
 */
class PlayerConfiguration private constructor() {

    /**
     * The single URL sits alongside the apiUrls list; populateWithRemoteConfig copies both as
     * given, and a null list becomes empty.
     */
    var apiUrl: String? = null
        private set
    var apiUrls: List<String> = emptyList()
        private set
    var adfoxGetIdUrl: String? = null
        private set
    var apiAdUrl: String? = null
        private set
    var hlsSessionUrl: String? = null
        private set
    var hlsSessionUrls: List<String> = emptyList()
        private set
    var apiSecureUrl: String = ""
        private set
    var apiAdUrls: List<String> = emptyList()
        private set
    var adObjectsEntry: AdObjectsEntry? = null
        private set
    var pauseRollDelay: Int = 0
        private set
    /**
     * Properties without a private setter are set by callers: this one, cdnDomain,
     * resLiveStreamControls, isPlayingInBackground, isLogoVisible, isProgressBarVisible,
     * clientSelectedTimezone, isPlayAfterInit and isCloseActivityWhenNegative.
     * populateWithRemoteConfig never assigns them, so loading a remote config leaves their values
     * in place.
     */
    var backgroundColor: Int = 0
    var cdnDomain: String? = null
    var resLiveStreamControls: Int = 0
    var adInjectionScheduleUrl: String? = null
        private set
    private var adInjectionScheduleUrls: List<String> = emptyList()
    var isAdSendCookies: Boolean = false
        private set
    var tracking: Tracking? = null
        private set
    var videoTitle: String? = null
        private set

    var isUsingAdInjections: Boolean = false
        private set
    /**
     * Held in milliseconds: populateWithRemoteConfig converts the remote value, which is given in
     * seconds, so 5 becomes 5000.
     */
    var midrollOnStartTimeout: Long = 0
        private set
    var scheduleRefreshPeriod: Int = 0
        private set
    var isShowDebugInfo: Boolean = false
        private set
    var isEnableTnsHeartbeatDuringAds: Boolean = false
        private set
    var isPlayingInBackground: Boolean = false
    var connectTimeout: Int = 0
    private set
    var readTimeout: Int = 0
    private set
    var apiFormat: ApiFormat? = null
    private set

    var isTvPlayer: Boolean = false
        private set

    var restrictionsApiUrl: String = ""
        private set
    private var restrictionsApiUrls: List<String> = emptyList()
    var restrictionsReplacementUrl: String = ""
        private set
    var restrictionsRefreshPeriod: Long = 0
        private set

    /**
     * The buffer sizes are stored as -1 when the remote config leaves them null, instead of
     * keeping the initial 0.
     */
    var minBufferSec: Int = 0
        private set
    var maxBufferSec: Int = 0
        private set
    var bufferForPlaybackSec: Int = 0
        private set
    var bufferAfterRebufferSec: Int = 0
        private set

    var epgUrl: String = ""
        private set

    /**
     * Показывать ли логотип на плеере
     */
    var isLogoVisible: Boolean = true

    /**
     * Показывать ли прогресс-бар на плеере
     */
    var isProgressBarVisible: Boolean = true

    /**
     * Starts as IN_PROGRESS and is changed only by setConfigurationComplete; nothing here moves it
     * back.
     */
    var configurationState = ConfigurationState.IN_PROGRESS
        private set

    var clientSelectedTimezone: String? = null
    var defaultTimezone: String? = null
        private set

    /**
     * User-Agent из удалённой конфигурации
     */
    var userAgent = ""
        private set

    var isPlayAfterInit: Boolean = true

    var isCloseActivityWhenNegative: Boolean = true

    var timezoneApiUrl: String? = null
        private set

    var orbits: List<Orbit> = emptyList()
        private set

    var srcOrder: List<VideoType> = emptyList()
        private set

    var oneUrlMaxTries: Int = 0
        private set

    var proxyTypeIpList: List<String> = emptyList()
        private set


    /**
     * Добавляет данные из [remoteConfig] к настройкам конфигурации.
     */
    fun populateWithRemoteConfig(remoteConfig: RemoteConfig) {
        // Each call overwrites every remote-derived field. userAgent, apiSecureUrl and the URL
        // lists fall back to empty values, so these non-null properties never hold null.
        userAgent = remoteConfig.userAgent ?: ""
        isAdSendCookies = remoteConfig.isAdSendCookies
        adfoxGetIdUrl = remoteConfig.adfoxGetIdUrl

        orbits = remoteConfig.orbits
        videoTitle = remoteConfig.title
        apiUrl = remoteConfig.apiUrl
        apiUrls = remoteConfig.apiUrls ?: ArrayList()
        apiAdUrl = remoteConfig.apiAdUrl
        apiAdUrls = remoteConfig.apiAdUrls ?: ArrayList()
        adObjectsEntry = remoteConfig.adObjectsEntry
        hlsSessionUrl = remoteConfig.hlsSessionUrl
        hlsSessionUrls = remoteConfig.hlsSessionUrls ?: ArrayList()
        apiFormat = remoteConfig.apiFormat
        apiSecureUrl = remoteConfig.apiSecureUrl ?: ""
        pauseRollDelay = remoteConfig.pauseRollDelay

        isUsingAdInjections = remoteConfig.isUsingAdInjections
        midrollOnStartTimeout = TimeUnit.SECONDS.toMillis(remoteConfig.midRollOnStartTimeoutSec.toLong())

        // The schedule settings are copied only when injections are enabled. Otherwise they keep
        // their earlier values, which on a fresh object are null, an empty list and 0.
        if (isUsingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.adInjectionScheduleUrl
            adInjectionScheduleUrls = remoteConfig.adInjectionScheduleUrls ?: ArrayList()
            // Zero means unset and falls back to 20000; any other value, including a negative one,
            // is used as is.
            scheduleRefreshPeriod = if (remoteConfig.scheduleRefreshPeriod != 0) remoteConfig.scheduleRefreshPeriod else 20000
        }

        // As with the schedule period, 0 selects a default: 10000 for the connect timeout and
        // 15000 for the read timeout. PlayerDataSourceMapper passes both to the HTTP client.
        connectTimeout = if (remoteConfig.connectTimeout != 0) remoteConfig.connectTimeout else 10000
        readTimeout = if (remoteConfig.readTimeout != 0) remoteConfig.readTimeout else 15000
        isShowDebugInfo = remoteConfig.isShowDebugInfo

        tracking = remoteConfig.tracking
        srcOrder = remoteConfig.srcOrder
        oneUrlMaxTries = remoteConfig.maxTriesForOneUrl

        restrictionsApiUrl = remoteConfig.restrictionsApiUrl
        restrictionsApiUrls = remoteConfig.restrictionsApiUrls
        restrictionsReplacementUrl = remoteConfig.restrictionsReplacementUrl
        restrictionsRefreshPeriod = remoteConfig.restrictionsRefreshPeriod

        proxyTypeIpList = remoteConfig.proxyTypeIpList ?: emptyList()

        minBufferSec = remoteConfig.minBufferSec ?: -1
        maxBufferSec = remoteConfig.maxBufferSec ?: -1
        bufferForPlaybackSec = remoteConfig.bufferForPlayback ?: -1
        bufferAfterRebufferSec = remoteConfig.bufferForPlaybackAfterRebuffer ?: -1

        isEnableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds

        timezoneApiUrl = remoteConfig.timeZoneApiUrl
        defaultTimezone = remoteConfig.defaultTimezone

        epgUrl = remoteConfig.epgUrl

    }

    /**
     * Помечает, что настройка конфигурации завершена.
     */
    fun setConfigurationComplete() {
        // Only sets the flag; it does not check that populateWithRemoteConfig has run.
        configurationState = ConfigurationState.COMPLETE
    }

    /**
     * Setter-style method for isTvPlayer, whose own setter is private.
     */
    fun isTv(isTv: Boolean) {
        isTvPlayer = isTv
    }

    enum class ConfigurationState {
        IN_PROGRESS,
        COMPLETE
    }

    companion object {

        /**
         * The only way to create an instance; each call returns a new object in the IN_PROGRESS
         * state with default values.
         */
        fun createConfiguration() = PlayerConfiguration()
    }

}
