package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.entities.Subtitle

/**
 * What the video player tells its presenter.
 */
interface PlayerCallbacks {
    fun onPreparing()
    fun onPrepared()
    fun onStarted()
    fun updateTimeInfo(totalTime: Int, currentTime: Int)
    fun onMute(isMute: Boolean)
    fun onPause()
    fun onResume()
    fun onPlaybackComplete()
    fun onError(e: Exception?)
    fun onSubtitlesChanged(subtitles: Subtitle?)
    fun onSubtitlesReceived(isHasSubtitles: Boolean)

    object Empty : PlayerCallbacks {
        override fun onPreparing() {}
        override fun onPrepared() {}
        override fun onStarted() {}
        override fun updateTimeInfo(totalTime: Int, currentTime: Int) {}
        override fun onMute(isMute: Boolean) {}
        override fun onPause() {}
        override fun onResume() {}
        override fun onPlaybackComplete() {}
        override fun onError(e: Exception?) {}
        override fun onSubtitlesChanged(subtitles: Subtitle?) {}
        override fun onSubtitlesReceived(isHasSubtitles: Boolean) {}
    }
}
