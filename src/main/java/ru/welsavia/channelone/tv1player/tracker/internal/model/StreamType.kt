package ru.welsavia.channelone.tv1player.tracker.internal.model

/** What the player shows, as the WAS_BLACKOUTED mustache reports it. */
enum class StreamType(val value: String) {
    MAIN_VIDEO("0"),
    BLACKOUT("1")
}
