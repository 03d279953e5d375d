package ru.welsavia.channelone.tv1player.exceptions

/** A failure of the stream's configuration or playback, as the trackers report it. */
class StreamException(message: String) : Exception(message)
