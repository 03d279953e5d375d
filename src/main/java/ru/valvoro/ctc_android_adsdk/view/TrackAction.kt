package ru.valvoro.ctc_android_adsdk.view

/** A handler of the ad player's ticks; it stays while process returns true. */
interface TrackAction {
    fun process(time: Double): Boolean
}
