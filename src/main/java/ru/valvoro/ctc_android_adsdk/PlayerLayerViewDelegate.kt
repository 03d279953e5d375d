package ru.valvoro.ctc_android_adsdk

/** Hears the ad player: its state, whether it plays, and its position every tick (seconds). */
interface PlayerLayerViewDelegate {
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerIsPlaying(player: PlayerLayerView, isPlaying: Boolean)
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, duration: Double)
}
