/*
 * Holds a source's video type and URL plus timestamp and time zone offsets.
 */
package ru.welsavia.channelone.tv1player.player.model

data class SourceInfo(
    val videoType: VideoType,
    val videoUrl: String,
    val timestampDelta: Long,
    val timeZoneDelta: Long
) {
    companion object
}
