/*
 * Runs two repeating callbacks, heartbeat and heartbeatTns, on one Handler; each task reschedules
 * itself after its own interval until it is stopped. The started flags stop a second start from
 * queueing a duplicate loop, and each stop removes the queued task and clears its flag. With no
 * tracker, a task runs once, does nothing and does not repost. Handler() binds to the constructing
 * thread's Looper, so the class must be created on a thread that has one.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler

import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker(private val valvoroStatisticTrackers: ValvoroStatisticTracker? = null) {

    private var isHeartbeatTrackerStarted = false
    private var isTnsHeartbeatTrackerStarted = false

    private val heartbeatHandler = Handler()
    private val heartbeatTask = object : Runnable {
        override fun run() {
            valvoroStatisticTrackers?.let {
                it.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }
    private val heartbeatTnsTask = object : Runnable {
        override fun run() {
            valvoroStatisticTrackers?.let {
                it.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }
    /**
     * A period of -1 or a missing tracking info both fall back to 30000 ms; any other value is
     * used as given. The tasks read these fields only when they run, after construction.
     */
    private val heartbeatInterval =
            if (valvoroStatisticTrackers?.trackingInfo?.heartbeatPeriodMs == -1L) {
                30000L
            } else {
                valvoroStatisticTrackers?.trackingInfo?.heartbeatPeriodMs ?: 30000L
            }

    private val heartbeatTnsInterval = if (valvoroStatisticTrackers?.trackingInfo?.heartbeatTnsPeriodMs == -1L) {
        30000L
    } else {
        valvoroStatisticTrackers?.trackingInfo?.heartbeatTnsPeriodMs ?: 30000L
    }

    /**
     * Stopping first clears the flag, so the start always posts again: one TNS heartbeat goes out
     * at once and its period restarts from now.
     */
    fun sendSingleHeartbeatTns() {
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT, "try to start heartbeat")
        if (!isHeartbeatTrackerStarted) {
            // post returns false when the Looper is quitting; the flag then stays false, so a
            // later start can retry.
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
        }
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS, "try to start heartbeat tns")
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT, "try to stop heartbeat")
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    companion object {
        private const val HEARTBEAT = "HEARTBEAT"
        private const val HEARTBEAT_TNS = "HEARTBEAT_TNS"
    }
}
