/*
 * Keeps seven independent integer counters, one per playback timer, in a mutable container. A
 * fresh zeroed set comes from the factory, and clearTimers resets all of them by swapping in new
 * counter objects.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the counter for each timer
 */
data class TimerCountsContainer(
    var initTime: AtomicInteger,
    var bufferingTime: AtomicInteger,
    var adTime: AtomicInteger,
    var pausedTime: AtomicInteger,
    var mainContentTime: AtomicInteger,
    var blackOutTime: AtomicInteger,
    var preparingTime: AtomicInteger,
) {

    companion object {
        fun createNewContainer() = TimerCountsContainer(
            AtomicInteger(0), AtomicInteger(0), AtomicInteger(0), AtomicInteger(0),
            AtomicInteger(0), AtomicInteger(0), AtomicInteger(0)
        )
    }

    fun clearTimers() {
        // Each field gets a new AtomicInteger rather than set(0), so a caller still holding an
        // earlier counter keeps updating that detached object.
        initTime = AtomicInteger(0)
        bufferingTime = AtomicInteger(0)
        adTime = AtomicInteger(0)
        pausedTime = AtomicInteger(0)
        mainContentTime = AtomicInteger(0)
        blackOutTime = AtomicInteger(0)
        preparingTime = AtomicInteger(0)
    }
}
