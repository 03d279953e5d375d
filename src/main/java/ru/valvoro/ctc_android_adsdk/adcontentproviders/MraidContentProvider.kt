/*
 * Wraps an MRAID markup string as an ad content source. Construction checks the markup, the view
 * is built lazily from the context, getData hands back the markup unchanged, and getMeta reads
 * metadata from that view.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class MraidContentProvider(val initData: String, val context: Context) : AdContentProvider {
    companion object {
        /**
         * Returns null instead of throwing when the markup fails the check in init.
         */
        fun create(initData: String, context: Context): MraidContentProvider? {
            return try {
                MraidContentProvider(initData, context)
            } catch (exc: Exception) {
                null
            }
        }
    }

    init {
        // Markup is accepted only if it contains "mraid.js" or "<script"; plain "<div>ad</div>",
        // for example, throws here.
        if(initData.contains("mraid.js") || initData.contains("<script")) {

        } else {
            throw Exception()
        }
    }

    val mraidView: MraidView by lazy {
        MraidView(context)
    }

    override fun adView(): MraidView {
        return mraidView
    }

    override suspend fun getData(): Deferred<String> {
        return GlobalScope.async {
            initData
        }
    }

    override suspend fun getMeta(): Deferred<AdMeta> {
        return GlobalScope.async {
            adView().getMeta()
        }
    }
}
