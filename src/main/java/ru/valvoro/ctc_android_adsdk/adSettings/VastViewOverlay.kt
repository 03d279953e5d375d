package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

interface VastViewOverlay {
    val view: View
    /**
     * State flows in through the setters below; user actions flow back through this listener.
     */
    fun setActionListener(listener: VastViewOverlayListener?)

    fun isLoading(enabled: Boolean)
    fun isPlaying(enabled: Boolean)
    fun adLinkText(text: String?)
    fun adTitleText(text: String?)
    fun canClose(enabled: Boolean)
    fun canGoto(enabled: Boolean)
    fun canSkip(enabled: Boolean)
    fun isInteractive(enabled: Boolean)
    fun updateCounter(position: Double, duration: Double)
}
