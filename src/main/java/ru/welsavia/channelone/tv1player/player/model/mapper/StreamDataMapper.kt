/*
 * Wraps lists of stream URLs into SourceInfo entries tagged HLS, MPD or MPDP, with one method per
 * type. Each method first drops empty strings, such as those addToken returns for a missing URL,
 * so they never become sources, and keeps the input order.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

object StreamDataMapper {

    fun mapHlsUrls(
        hlsUrls: List<String>,
        hlsTimeStampDelta: Long,
        mpdTimeStampDelta: Long
    ): List<SourceInfo> {
        // Every SourceInfo gets hlsTimeStampDelta as timestampDelta and mpdTimeStampDelta as
        // timeZoneDelta, and mapMpdUrls and mapMpdpUrls fill these fields the same way. For
        // example, ["a", "", "b"] yields two sources, for "a" and "b".
        return hlsUrls.filter { it.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    videoType = VideoType.HLS,
                    videoUrl = url,
                    timestampDelta = hlsTimeStampDelta,
                    timeZoneDelta = mpdTimeStampDelta
                )
            }
    }

    fun mapMpdUrls(
        mpdUrls: List<String>,
        hlsTimeStampDelta: Long,
        mpdTimeStampDelta: Long
    ): List<SourceInfo> {
        return mpdUrls.filter { it.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    videoType = VideoType.MPD,
                    videoUrl = url,
                    timestampDelta = hlsTimeStampDelta,
                    timeZoneDelta = mpdTimeStampDelta
                )
            }
    }

    fun mapMpdpUrls(
        mpdpUrls: List<String>,
        hlsTimeStampDelta: Long,
        mpdTimeStampDelta: Long
    ): List<SourceInfo> {
        return mpdpUrls.filter { it.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    videoType = VideoType.MPDP,
                    videoUrl = url,
                    timestampDelta = hlsTimeStampDelta,
                    timeZoneDelta = mpdTimeStampDelta
                )
            }
    }
}
