/*
 * Exposes one fixed VastViewOverlay as a no-argument function that returns the same instance on
 * every call.
 */
package ru.welsavia.channelone.tv1player.player

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay

internal class VastViewOverlayProducer(
    private val vastViewOverlay: VastViewOverlay
) : (() -> VastViewOverlay) {
    override fun invoke(): VastViewOverlay {
        return vastViewOverlay
    }
}
