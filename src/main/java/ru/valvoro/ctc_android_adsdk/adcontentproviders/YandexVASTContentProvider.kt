/*
 * Serves an ad slot with VAST data built from a list of Yandex ads, and with a VASTHolderView that
 * is created on first use. getData and getMeta start their work on GlobalScope and return the
 * Deferred at once, so callers must await it.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.models.VAST
import ru.valvoro.models.YandexAd
import ru.valvoro.interfaces.adstate.AdMeta
import kotlinx.coroutines.Deferred

class YandexVASTContentProvider(val adList: List<YandexAd>, context: Context) : AdContentProvider {
    /**
     * Built on the first adView call, which may come from getMeta on the main dispatcher.
     */
    private val view: VASTHolderView by lazy { VASTHolderView(context) }

    override fun adView(): VASTHolderView = view

    override suspend fun getData(): Deferred<VAST> {
        return GlobalScope.async { VAST.createFromVmap(adList) }
    }

    override suspend fun getMeta(): Deferred<AdMeta> {
        return GlobalScope.async(Dispatchers.Main) { adView().getMeta() }
    }

    companion object {
        /**
         * Returns null instead of throwing when construction fails; the view is not built here.
         */
        fun create(adList: List<YandexAd>, context: Context): YandexVASTContentProvider? = try {
            YandexVASTContentProvider(adList, context)
        } catch (error: Exception) {
            null
        }
    }
}
