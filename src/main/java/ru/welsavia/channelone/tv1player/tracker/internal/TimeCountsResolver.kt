/*
 * Counts the seconds the player spends in each state. The task for the current TimerState runs on
 * a main-thread Handler and adds one to its counter in countsContainer every second.
 * TrackerTimerStateChanger callbacks switch the state: each switch empties the Handler queue and
 * schedules the new task one second later. Buffering remembers the state it interrupted, and
 * ending buffering returns to that state. onGoToBackground and release stop counting but keep
 * timerState, so onResume restarts the same counter. getCurrentPlayerTimersAndClear hands out a
 * copy and clears the live counters.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import android.os.Looper

import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.util.Loggi

class TimeCountsResolver : TrackerTimerStateChanger {
    /**
     * The tasks read this field on every tick, so assigning a new container makes the next ticks
     * count into it.
     */
    var countsContainer = TimerCountsContainer.createNewContainer()

    private var timerState = TimerState.CREATED
    /**
     * The last state that was not BUFFERING; onBuffering(false) returns to it.
     */
    private var beforeBufferingState = timerState

    private val timersHandler: Handler = Handler(Looper.getMainLooper())

    fun clearTimers() = countsContainer.clearTimers()

    /**
     * Takes the snapshot first, then clears the live container; counting continues under the
     * current state.
     */
    override fun getCurrentPlayerTimersAndClear(): TimerCountsContainer {
        val timersFromCurrentPlayer = countsContainer.copy()
        clearTimers()
        return timersFromCurrentPlayer
    }

    /**
     * Each state task adds one and reposts itself after 1000 ms. Because setCurrentTask delays the
     * first run by 1000 ms, a state held for 3.5 s adds about 3.
     */
    private val initTimerTask = object : Runnable {
        override fun run() {
            countsContainer.initTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    private val preparingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.preparingTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    private val bufferingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.bufferingTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    private val adTimeTask = object : Runnable {
        override fun run() {
            countsContainer.adTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    private val pauseTimerTask = object : Runnable {
        override fun run() {
            countsContainer.pausedTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    private val mainContentTimerTask = object : Runnable {
        override fun run() {
            countsContainer.mainContentTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }
    private val blackoutTimerTask = object : Runnable {
        override fun run() {
            countsContainer.blackOutTime.incrementAndGet()
            Loggi.d("$TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, 1_000)
        }
    }

    /**
     * timerState starts as CREATED, so this takes the change path, starts INIT counting and
     * records INIT as the state before buffering.
     */
    init {
        setCurrentTask(TimerState.INIT)
    }

    /**
     * CREATED and NULL map to one-shot runnables that only log and never repost, so after onClear
     * no counter ticks until another state is set.
     */
    private fun getCurrentTask(state: TimerState): Runnable = when (state) {
        TimerState.CREATED -> Runnable { Loggi.d("State is CREATED, do nothing") }
        TimerState.PREPARING -> preparingTimerTask
        TimerState.INIT -> initTimerTask
        TimerState.BUFFERING -> bufferingTimerTask
        TimerState.AD -> adTimeTask
        TimerState.PAUSED -> pauseTimerTask
        TimerState.MAIN_CONTENT -> mainContentTimerTask
        TimerState.BLACKOUT -> blackoutTimerTask
        TimerState.NULL -> Runnable { Loggi.d("State is NULL, stop all timers") }
    }


    override fun onPreparing() = setCurrentTask(TimerState.PREPARING)

    override fun onAdStarted() = setCurrentTask(TimerState.AD)

    /**
     * For example, MAIN_CONTENT, then onBuffering(true), goes to BUFFERING and keeps MAIN_CONTENT
     * saved; onBuffering(false) restores MAIN_CONTENT. A false call while not buffering asks for
     * the current state and changes nothing.
     */
    override fun onBuffering(isBuffering: Boolean) = if (isBuffering) {
        setCurrentTask(TimerState.BUFFERING)
    } else {
        setCurrentTask(beforeBufferingState)
    }

    override fun onResume() = resumeCurrentTask()
    override fun onPaused() = setCurrentTask(TimerState.PAUSED)

    override fun onMainContentStarted() = setCurrentTask(TimerState.MAIN_CONTENT)
    override fun onBlackoutStarted() = setCurrentTask(TimerState.BLACKOUT)
    override fun onClear() = setCurrentTask(TimerState.NULL)
    /**
     * The state is kept, so setting that same state again is ignored; only onResume, or a switch
     * to a different state, restarts counting.
     */
    override fun onGoToBackground() {
        Loggi.d("Player is coming to background, stop all timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Requesting the state already held does nothing, so repeated callbacks neither restart the
     * one-second delay nor drop a pending tick. Only a switch to a state other than BUFFERING
     * updates beforeBufferingState.
     */
    private fun setCurrentTask(state: TimerState) {
        val currentTask = getCurrentTask(state)

        val isStateChanged = timerState != state
        val isChangedFromBuffering = isStateChanged && state != TimerState.BUFFERING
        val isChangedToBuffering = isStateChanged && state == TimerState.BUFFERING

        when {
            isChangedFromBuffering -> {
                timersHandler.removeCallbacksAndMessages(null)
                Loggi.d("Timer state set to $state")
                // The delayed task is queued from a posted runnable, so a
                // removeCallbacksAndMessages(null) that runs before it cancels it too.
                timersHandler.post {
                    timersHandler.postDelayed(currentTask, 1000)
                }
                timerState = state
                beforeBufferingState = timerState
            }
            isChangedToBuffering -> {
                timersHandler.removeCallbacksAndMessages(null)
                Loggi.d("Timer state set to $state")
                timersHandler.post {
                    timersHandler.postDelayed(currentTask, 1000)
                }
                timerState = state
            }
            else -> {
                Loggi.d("Timer state is $state already")
            }
        }
    }

    private fun resumeCurrentTask() {
        val currentTask = getCurrentTask(this.timerState)
        Loggi.d("Timer state resumed to $timerState")
        // Clearing inside the posted runnable drops anything queued before it, so only the resumed
        // task stays scheduled, starting one second later.
        timersHandler.post {
            timersHandler.removeCallbacksAndMessages(null)
            timersHandler.postDelayed(currentTask, 1000)
        }
    }

    /**
     * Only cancels queued work; the counters and timerState stay, and onResume can restart
     * counting.
     */
    override fun release() {
        Loggi.d("Release timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TRACKER_TIMERS = "TRACKER_TIMERS"
    }
}
