package ru.valvoro.ctc_android_adsdk.adcontentproviders

import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.NoBannerMeta

/**
 * Shared stateless instance; data and meta both come from NoBannerMeta.
 */
object NoBannerContentProvider : AdContentProvider {
    override suspend fun getData() = NoBannerMeta.dataPromise

    override suspend fun getMeta() = NoBannerMeta.metaPromise

    /**
     * Always returns null.
     */
    override fun adView(): AdView? = null
}
