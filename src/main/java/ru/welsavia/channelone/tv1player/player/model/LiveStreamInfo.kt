/*
 * Carries live playlists for HLS, MPD and MPDP, optional ad-roll URL lists, geo fields, per-format
 * timestamp deltas and a time zone offset, all in milliseconds.
 */
package ru.welsavia.channelone.tv1player.player.model

data class LiveStreamInfo(
    val country: String?,
    val geo: String?,
    val liveHlsStreamPlaylist: List<String>,
    val liveMpdStreamPlaylist: List<String>,
    val liveMpdpStreamPlaylist: List<String>,
    val preRollUrl: List<String>?,
    val pauseRollUrl: List<String>?,
    val midRollUrl: List<String>?,
    val hlsTimeStampDeltaMs: Long,
    val dashTimeStampDeltaMs: Long,
    val timeZoneMs: Long,
)
