package ru.welsavia.channelone.tv1player.player;

/**
 * Player API combining view, callbacks and statistic methods.
 */
public interface ValvoroTvPlayerApi
        extends ValvoroTVPlayerView,
        ValvoroTVPlayerCallbacks,
        VideoPlayerCallbacks,
        StatisticMethods {

    /**
     * Listens for VideoPlayer.State transitions.
     */
    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChanged);

    /**
     * Declares no methods.
     */
    interface OnSeekAllowedChangeListener {
    }
}
