/*
 * A track action that runs on every time update and always stays in the list.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class Any(val action: (time: Double) -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        action(time)
        return true
    }
}
