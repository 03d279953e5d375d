package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.VideoType

object StringUtils {

    @JvmStatic
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** The title of an error as the trackers report it, e.g. "LS error 6000". */
    @JvmStatic
    fun createErrorTitle(errorCodeType: ErrorCodeType): String = "${errorCodeType.name} error ${errorCodeType.errorCode}"

    /** The file extension that ExoPlayer tells a stream's format by; empty where the URL must tell it. */
    @JvmStatic
    fun convertVideoTypeToExtension(videoType: VideoType?): String = when (videoType) {
        VideoType.HLS -> "m3u8"
        VideoType.MPD, VideoType.MPDP -> "mpd"
        else -> ""
    }
}
