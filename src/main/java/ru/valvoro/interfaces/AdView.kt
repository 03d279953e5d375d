/*
 * Lifecycle: call prepare with data and settings, suspend in play, then call release; listeners
 * are reached through multicast.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener

interface AdView {
    val multicast: MulticastDelegate<AdViewListener>
    fun prepare(data: Any?, settings: AdSettings)
    /**
     * Suspends until the ad has played.
     */
    suspend fun play()
    fun release()
}
