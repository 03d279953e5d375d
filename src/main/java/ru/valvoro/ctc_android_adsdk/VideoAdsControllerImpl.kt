package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.Player

// Keeps only the actions whose process() returns true for the given position.
private fun MutableList<TrackAction>.process(position: Double) {
    retainAll { it.process(position) }
}

/**
 * Builds the controller from the given player and ad settings. Callers reach it through the
 * AdController companion.
 */
fun AdController.Companion.defaultAdController(player: Player, adSettings: AdSettings): AdController =
    VideoAdsControllerImpl(player, adSettings)
