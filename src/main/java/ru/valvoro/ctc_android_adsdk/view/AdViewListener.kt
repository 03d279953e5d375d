package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

internal interface AdViewListener {
    fun onAdFinished(view: AdView)

    /**
     * Empty by default, so implementers only need to handle completion.
     */
    fun onAdError(view: AdView) {}
}
