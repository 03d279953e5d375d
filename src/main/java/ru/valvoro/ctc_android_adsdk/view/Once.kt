package ru.valvoro.ctc_android_adsdk.view

internal class Once(private val targetTime: Double, val action: () -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        // Kept until the first tick at or past targetTime, e.g. 5.0 fires at 5.0.
        if (time < targetTime) return true

        action()

        // This action should be removed from the actions list
        return false
    }
}
