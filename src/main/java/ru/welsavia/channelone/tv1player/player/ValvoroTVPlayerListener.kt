/*
 * Declares the callbacks through which the player reports playback, advert, control, error and
 * timeline events to its host, plus a shared no-op listener. Every callback defaults to doing
 * nothing.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

/**
 * The player's events for the host. Every event has an empty default, so a host overrides only
 * what it handles.
 */
interface ValvoroTVPlayerListener {
    fun onPlayClick() {}
    fun onAdvertValvoroTVPlayer(play: Boolean) {}
    fun onInitValvoroTVPlayer(player: ValvoroTvPlayerApi?) {}
    fun onPausedAdvertValvoroTVPlayer() {}

    /** The player's errors stop its playback: they reach the three-argument form as fatal. */
    fun onErrorValvoroTVPlayer(message: String?, code: VideoPlayer.ErrorCode?) = onErrorValvoroTVPlayer(message, code, true)
    /**
     * Hosts that override this form receive both fatal and non-fatal errors. Overriding only the
     * two-argument form stops that forwarding for calls made through it.
     */
    fun onErrorValvoroTVPlayer(message: String?, code: VideoPlayer.ErrorCode?, isFatal: Boolean) {}
    fun onOrbitChanged(orbitInfo: OrbitInfo) {}
    fun onVideoResolutionChanged(width: Int, height: Int) {}
    fun onQualityClick() {}
    fun onPauseClick() {}
    fun onSubtitlesButtonClick() {}
    fun onMute(mute: Boolean) {}
    fun onStopClick() {}
    fun onNextClick() {}
    fun onPreviousClick() {}
    fun onSeek(position: Int) {}
    fun onSkipNext() {}
    fun onSkipPrevious() {}
    fun onPlaylistNext() {}
    fun onTimelineChanged(timestamp: Long) {}
    fun onTimezoneChanged(timezone: String?) {}

    /**
     * Empty overrides only some callbacks, but since every default is already empty it ignores
     * every event. Its two-argument error override does nothing, so calls through that form never
     * reach the three-argument form.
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
