package ru.welsavia.channelone.tv1player.player

/**
 * Implements every ValvoroTVPlayerListener callback as a no-op, so it can be passed wherever a
 * listener is required but player events need no reaction.
 */
class EmptyValvoroTvPlayerListener : ValvoroTVPlayerListener {
    override fun onInitValvoroTVPlayer(valvoroTVPlayer: ValvoroTvPlayerApi?) { /*stub*/ }
    override fun onPauseClick() { /*stub*/ }
    override fun onPlayClick() { /*stub*/ }
    override fun onNextClick() { /*stub*/ }
    override fun onPreviousClick() { /*stub*/ }
    override fun onQualityClick() { /*stub*/ }
    override fun onMute(mute: Boolean) { /*stub*/ }
    override fun onStopClick() { /*stub*/ }
    override fun onSeek(position: Int) { /*stub*/ }
    override fun onAdvertValvoroTVPlayer(advert: Boolean) { /*stub*/}
    override fun onPausedAdvertValvoroTVPlayer() { /*stub*/}
    override fun onVideoResolutionChanged(width: Int, height: Int) { /*stub*/}
    override fun onErrorValvoroTVPlayer(msg: String?, code: VideoPlayer.ErrorCode?, isFatal: Boolean) { /*stub*/}
    override fun onTimelineChanged(timestamp: Long) { /*stub*/}
    override fun onTimezoneChanged(timezone: String?) { /*stub*/}
    override fun onPlaylistNext() { /*stub*/}
    override fun onSkipPrevious() { /*stub*/}
    override fun onSkipNext() { /*stub*/}
}
