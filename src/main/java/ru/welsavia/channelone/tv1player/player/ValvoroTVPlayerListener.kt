package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

interface ValvoroTVPlayerListener {
    fun onPlayClick()
    fun onAdvertValvoroTVPlayer(play: Boolean)
    fun onInitValvoroTVPlayer(player: ValvoroTvPlayerApi?)
    fun onPausedAdvertValvoroTVPlayer()
    fun onErrorValvoroTVPlayer(message: String?, code: VideoPlayer.ErrorCode?)
    fun onOrbitChanged(orbitInfo: OrbitInfo)
    fun onVideoResolutionChanged(width: Int, height: Int)
    fun onQualityClick()
    fun onPauseClick()
    fun onSubtitlesButtonClick()
    fun onMute(mute: Boolean)

    /**
     * Shared no-op listener: every event is ignored, so callers can hold it instead of null.
     */
    object Empty : ValvoroTVPlayerListener {
        override fun onAdvertValvoroTVPlayer(play: Boolean) {}
        override fun onPlayClick() {}

        override fun onInitValvoroTVPlayer(player: ValvoroTvPlayerApi?) {}

        override fun onPausedAdvertValvoroTVPlayer() {}

        override fun onErrorValvoroTVPlayer(message: String?, code: VideoPlayer.ErrorCode?) {}

        override fun onOrbitChanged(orbitInfo: OrbitInfo) {}

        override fun onVideoResolutionChanged(width: Int, height: Int) {}

        override fun onQualityClick() {}

        override fun onSubtitlesButtonClick() {}

        override fun onMute(mute: Boolean) {}

        override fun onPauseClick() {}
    }
}
