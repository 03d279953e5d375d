package ru.welsavia.channelone.tv1player.util

import java.util.UUID

object IdHelper {

    /** A short random id that the error dialog shows and the trackers report, to match the two. */
    @JvmStatic
    fun generateErrorCode(): String = UUID.randomUUID().toString().substring(0, 8)
}
