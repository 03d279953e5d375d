package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.models.VAST

class YandexVASTContentProvider(val adList: List<*>, context: Context) : AdContentProvider {
    private val view: VASTHolderView by lazy { VASTHolderView(context) }

    override fun adView(): VASTHolderView = view

    /**
     * Returns the Deferred, not the VAST; callers await it for the parsed result.
     */
    override suspend fun getData(): Any? {
        return GlobalScope.async { VAST.createFromVmap(adList) }
    }

    /**
     * Also a Deferred; it runs on Main because it reads the holder view.
     */
    override suspend fun getMeta(): Any? {
        return GlobalScope.async(Dispatchers.Main) { adView().getMeta() }
    }

    companion object {
        /**
         * Gives null instead of throwing if construction fails.
         */
        fun create(adList: List<*>, context: Context): YandexVASTContentProvider? = try {
            YandexVASTContentProvider(adList, context)
        } catch (error: Exception) {
            null
        }
    }
}
