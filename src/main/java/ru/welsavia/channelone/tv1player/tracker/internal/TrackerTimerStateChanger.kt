package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer

/**
 * Tells the tracker's timers which state the player is in.
 */
interface TrackerTimerStateChanger {
    fun getCurrentPlayerTimersAndClear(): TimerCountsContainer
    fun onPreparing()
    fun onAdStarted()
    fun onBuffering(isBuffering: Boolean)
    fun onResume()
    fun onPaused()
    fun onMainContentStarted()
    fun onBlackoutStarted()
    fun onClear()
    fun onGoToBackground()
    fun release()
}
