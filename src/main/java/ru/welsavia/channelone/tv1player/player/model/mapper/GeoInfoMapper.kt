/*
 * Builds a GeoInfo from the geo and country of a LiveStreamInfo, and turns a null value in either
 * field into an empty string.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

object GeoInfoMapper {

    @JvmStatic
    fun mapToGeInfo(liveStreamInfo: LiveStreamInfo) = GeoInfo(
        geo = liveStreamInfo.geo ?: "",
        country = liveStreamInfo.country ?: ""
    )
}
