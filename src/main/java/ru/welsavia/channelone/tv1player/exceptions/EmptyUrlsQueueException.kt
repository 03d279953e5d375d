package ru.welsavia.channelone.tv1player.exceptions

/** No stream URL is left to try. */
class EmptyUrlsQueueException(message: String) : IllegalArgumentException(message)
