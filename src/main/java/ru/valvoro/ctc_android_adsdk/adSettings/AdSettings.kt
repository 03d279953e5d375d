package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * Base options for any ad; VastSettings adds VAST-specific listeners and producers.
 */
interface AdSettings {
    val forceHttps: Boolean
    val isTvPlayer: Boolean
    /** Asks the user before an ad's site opens; the callback gets the answer. */
    var adShowConfirmation: ((callback: (Boolean) -> Unit) -> Unit)?
    /** The view that the ad is shown in. */
    val inlineView: () -> View?
}
