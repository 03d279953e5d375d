package ru.valvoro.ctc_android_adsdk.adSettings

/** The user's actions on a VAST overlay. */
interface VastViewOverlayListener {
    fun onPlay()
    fun onSkip()
    fun onClose()
    fun onGoto(context: VastViewGoToContext)
}
