/*
 * Callbacks for a finished ad; error handling is optional.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

interface AdViewListener {
    fun onAdFinished(view: AdView)

    fun onAdError(view: AdView) {}
}
