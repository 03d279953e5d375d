/*
 * Wraps a VAST XML node as an ad content source: getData parses the node into a VAST model on each
 * call, and getMeta reads metadata from a lazily built holder view.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import org.w3c.dom.Node

import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST

class VASTContentProvider(val node: Node, val context: Context) : AdContentProvider {
    companion object {
        fun create(initData: Node, context: Context): VASTContentProvider {
            return VASTContentProvider(initData, context)
        }
    }

    val view: VASTHolderView by lazy {
        VASTHolderView(context)
    }

    override fun adView(): VASTHolderView {
        return view
    }

    override suspend fun getData(): Deferred<VAST> {
        // Parsed eagerly in the caller's context, only the result is wrapped
        val vast = VAST.createFromXml(node)
        // coroutineScope waits for its async child, so the returned Deferred is already complete.
        return coroutineScope {
            async {
                vast
            }
        }
    }

    override suspend fun getMeta(): Deferred<AdMeta> {
        return coroutineScope {
            // View access runs on Dispatchers.Main, and the first call here also creates the view.
            async(Dispatchers.Main) {
                adView().getMeta()
            }
        }
    }

}
