/*
 * Locates a track by group and track index along with its bitrate; -1 in either index means not
 * found.
 */
package ru.welsavia.channelone.tv1player.entities

class TrackIndex(
        var groupIndex: Int,
        var trackIndex: Int,
        var bitrate: Int
) {

    companion object

    @get:Deprecated("")
    val bitrateKbs: Int
        get() = Math.ceil(this.bitrate / 1024.0).toInt()

    val isGroupFound: Boolean
        get() = groupIndex != -1

    val isTrackFound: Boolean
        get() = trackIndex != -1

}
