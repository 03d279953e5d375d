/*
 * Bundles what a player session needs into one data class: the video source, DRM, pre, mid, post
 * and pause ad lists with their timing, restriction and ad-injection repositories, geo info and
 * load-control settings. Most fields are read-only. Only sourceInfo and videoId are var, so they
 * can be swapped on the same instance without copying.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Callers must always pass title, the four ad lists, the flags, adfoxGetIdUrl, restrictionsApiInfo
 * and loadControlsProperties. Other fields default, for example to an empty playback position,
 * empty geo info and null repositories.
 */
data class PlayerDataSource(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo? = null,
    var videoId: Int = 0,
    val title: String,
    val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
    val isAutoPlaybackMainVideo: Boolean,
    val pauseRollDelay: Int,
    val preRollUrls: List<AdObject>,
    val postRollUrls: List<AdObject>,
    val pauseRollUrls: List<AdObject>,
    val midRollUrls: List<AdObject>,
    val isUsingAdInjections: Boolean = false,
    val isAdSendCookies: Boolean,
    val isPlayingInBackground: Boolean,
    val isFirstStart: Boolean,
    val needToShowProgressBar: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,
    val adScheduleRefreshPeriod: Int = 20000,
    val adMidrollTimeout: Long = 30000L,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    val loadControlsProperties: LoadControlsProperties,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {
    /**
     * Delegates entirely to restrictionsApiInfo.isValid(), so the validity rules live there.
     */
    fun isValidRestrictionApiConfigData(): Boolean {
        return restrictionsApiInfo.isValid()
    }
}
