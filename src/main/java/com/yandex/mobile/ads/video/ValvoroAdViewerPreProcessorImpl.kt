/*
 * Keeps no state between calls. Each preprocess call suspends on exactly one network fetch or one
 * instream load, then returns a new provider, or the shared NoBannerContentProvider object.
 */
package com.yandex.mobile.ads.video

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.model.b
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.NoBannerContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexVASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.extensions.loadAd
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.models.YandexAd

/**
 * Works out what an ad URL holds. It fetches the URL and hands VAST XML to VASTContentProvider,
 * MRAID markup to MraidContentProvider and an empty answer to NoBannerContentProvider. The instream
 * form, yandex://instream?page_id=…&category=…, with the request's other parameters after them,
 * is loaded through the Yandex instream loader for YandexVASTContentProvider.
 */
class ValvoroAdViewerPreProcessorImpl(private val context: Context, private val adSettings: AdSettings) {

    suspend fun preprocess(url: String): AdContentProvider? {
        // This is a plain prefix test: any URL that starts with INSTREAM_FORM goes to the instream
        // loader and is never fetched.
        if (url.startsWith(INSTREAM_FORM)) {
            return preprocessInstream(url.parseParams())
        }
        // Trimmed, so a body that holds only whitespace counts as empty.
        val body = NetworkManagerImpl.getData(url, adSettings.forceHttps).await().trim()
        // The order matters: the empty test comes first, then VAST, and anything else, HTML or
        // not, goes to the MRAID provider.
        return when {
            body.isEmpty() -> NoBannerContentProvider
            // This is a substring test, so a body with "<VAST" anywhere in it is parsed as XML,
            // and a parse failure throws out of preprocess.
            body.contains("<VAST") -> VASTContentProvider.create(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(body))).documentElement,
                context
            )
            else -> MraidContentProvider.create(body, context)
        }
    }

    private suspend fun preprocessInstream(params: Map<String, String>): AdContentProvider? {
        // Without page_id no request is built and null is returned. Both keys are dropped from the
        // other parameters: page_id=1&category=5&a=b passes only a=b as parameters.
        val configuration = InstreamAdRequestConfiguration.Builder(params[PAGE_ID] ?: return null)
            .setParameters(params - PAGE_ID - CATEGORY)
            .apply { params[CATEGORY]?.let { setCategoryId(it) } }
            .build()
        // Suspends until the loader answers, then turns each ad break into one YandexAd, in the
        // loader's order.
        val ads = InstreamAdLoader(context).loadAd(context, configuration).adBreaks
            .map { (it as b).a() }
            .map { YandexAd(it.b(), it.c()) }
        return YandexVASTContentProvider.create(ads, context)
    }

    companion object {
        const val INSTREAM_FORM = "yandex://instream"
        private const val PAGE_ID = "page_id"
        private const val CATEGORY = "category"
    }
}
