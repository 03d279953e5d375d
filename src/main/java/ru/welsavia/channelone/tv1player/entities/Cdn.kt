/*
 * Holds per-source playback state: the video URL copied from a SourceInfo at construction, an
 * active flag, a CDN name, buffering and error counts, and a bandwidth figure.
 */
package ru.welsavia.channelone.tv1player.entities

import ru.welsavia.channelone.tv1player.player.model.SourceInfo

class Cdn(sourceInfo: SourceInfo) {

    var cdn: String = ""
    var isActive: Boolean = false
    var url: String? = null
    private var bufferingCount: Int = 0
    var errorCounter: Int = 0
    var bandwidth: Long = 0


    init {
        this.url = sourceInfo.videoUrl
    }

    fun incrementBuffering() {
        this.bufferingCount++
    }

    fun incrementError() {
        this.errorCounter++
    }

}
