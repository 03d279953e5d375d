package ru.welsavia.channelone.tv1player.player.model

/**
 * Stream playlists are never null, while ad roll URL lists may be; deltas and time zone are
 * milliseconds.
 */
internal data class LiveStreamInfo(
    val country: String?,
    val geo: String?,
    val liveHlsStreamPlaylist: List<*>,
    val liveMpdStreamPlaylist: List<*>,
    val liveMpdpStreamPlaylist: List<*>,
    val preRollUrl: List<*>?,
    val pauseRollUrl: List<*>?,
    val midRollUrl: List<*>?,
    val hlsTimeStampDeltaMs: Long,
    val dashTimeStampDeltaMs: Long,
    val timeZoneMs: Long,
)
