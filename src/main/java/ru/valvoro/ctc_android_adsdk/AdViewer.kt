/*
 * Loads one ad and drives its display through a chain of deferred steps. Each constructor starts a
 * background job that yields an AdContentProvider, either by preprocessing a URL or by grouping
 * instream ad breaks by break id. The lazy deferreds then build on that result in order: data, a
 * prepared view, its meta state, attaching the view, playing it and finally removing it. Each step
 * awaits the ones before it, so calling playAd alone still runs the whole chain. All coroutines
 * share one supervisor job on the IO dispatcher, and view work switches to the main thread.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.model.b
import com.yandex.mobile.ads.video.ValvoroAdViewerPreProcessorImpl
import com.yandex.mobile.ads.video.models.vmap.AdBreak

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexVASTContentProvider
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.loadAd
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.models.YandexAd

@Suppress("MemberVisibilityCanBePrivate")
class AdViewer : CoroutineScope {

    companion object

    /**
     * Returns a confirmation function that shows a two-button dialog and passes true to the
     * callback for the positive button or false for the negative one.
     */
    fun getDefaultImplementation(
        context: Context
    ): (((Boolean) -> Unit) -> Unit) = { callback ->
        AlertDialog.Builder(context)
            .setTitle(R.string.go_to_ad_site)
            .setPositiveButton(R.string.ad_dialog_positive) { _, _ ->
                callback(true)
            }
            .setNegativeButton(R.string.ad_dialog_negative) { _, _ ->
                callback(false)
            }
            .create()
            .show()
    }

    /**
     * The supervisor job keeps a failure in one deferred from cancelling its sibling deferreds.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val job: CompletableJob = SupervisorJob()

    /**
     * Resolved on every read, so constructing an AdViewer without an inline view throws at the
     * confirmation fallback below.
     */
    private val context: Context
        get() = adSettings.inlineView()?.context
            ?: throw Throwable("You must specify a view to display ads")

    private var adDelegate: AdViewListener? = null

    private lateinit var adSettings: AdSettings

    private lateinit var preprocessDeferred: Deferred<AdContentProvider?>

    @Suppress("DeferredResultUnused")
    constructor(
        adSettings: AdSettings,
        url: String,
        adDelegate: AdViewListener?
    ) {
        this.adDelegate = adDelegate
        this.adSettings = adSettings
        // The default dialog is installed only when the caller left the confirmation unset.
        adSettings.adShowConfirmation = adSettings.adShowConfirmation ?: getDefaultImplementation(context)
        preprocessDeferred = async {
            // Times out after 5000 ms, and the result is then null, which later steps treat as no
            // banner.
            withTimeoutOrNull(5000) {
                ValvoroAdViewerPreProcessorImpl(context, adSettings).preprocess(url)
            }
        }
    }

    @Suppress("DeferredResultUnused")
    constructor(
        adSettings: AdSettings,
        pageId: String,
        categoryId: String?,
        params: Map<String, String>,
        adBreakTypesFilter: List<String>,
        adDelegate: AdViewListener?
    ) {
        this.adDelegate = adDelegate
        this.adSettings = adSettings
        adSettings.adShowConfirmation = adSettings.adShowConfirmation
            ?: getDefaultImplementation(context)
        preprocessDeferred = async {
            withTimeoutOrNull(5000) {
                // Collects video ads per ad break so that ads sharing a break id end up in one
                // list.
                data class AdData(val adBreak: AdBreak, val listVideoAds: ArrayList<YandexAd>)

                val listAd = arrayListOf<AdData>()
                val config = InstreamAdRequestConfiguration.Builder(pageId)
                    .setParameters(params)
                    .apply {
                        /**
                         * The category is set only when one is given.
                         */
                        if (categoryId != null) setCategoryId(categoryId)
                    }
                    .build()
                val instreamAdManager = InstreamAdLoader(context)
                try {
                    val instreamAdResult = instreamAdManager.loadAd(context, config)

                    val adBreaks = instreamAdResult?.adBreaks

                    adBreaks?.let { adBreaks ->
                        loop@ for (adBreakX in adBreaks) {
                            val model = adBreakX as b
                            val ad = model.a().c()
                            val videoAd = model.a().b()
                            val adBreak = model.c()
                            // An empty filter accepts every break; otherwise a break whose breakId
                            // is not listed is skipped.
                            if (!adBreakTypesFilter.isNullOrEmpty() &&
                                adBreakTypesFilter.contains(adBreak.breakId).not()
                            ) {
                                continue@loop
                            }

                            var needtoAdd = true
                            // Appends to an existing group with the same breakId. For break ids A,
                            // A, B this gives group A with two ads and group B with one.
                            listAd.forEach { expAdBreak ->
                                if (expAdBreak.adBreak.breakId == adBreak.breakId) {
                                    expAdBreak.listVideoAds.add(YandexAd(videoAd, ad))
                                    needtoAdd = false
                                    return@forEach
                                }
                            }
                            if (needtoAdd) {
                                val listVideoAds = arrayListOf<YandexAd>()
                                listVideoAds.add(YandexAd(videoAd, ad))
                                listAd.add(AdData(adBreak, listVideoAds))
                            }
                        }

                        // Only the first group in load order becomes the content provider.
                        val firstAdBreak = listAd.firstOrNull()

                        // When adBreaks is null, the let block does not run and the timeout block
                        // yields null.
                        return@withTimeoutOrNull firstAdBreak?.run {
                            YandexVASTContentProvider.create(this.listVideoAds, context)
                        }
                    }
                } catch (e: Exception) {
                    // A failure while loading or converting is printed and turned into a null
                    // provider.
                    e.printStackTrace()
                    return@withTimeoutOrNull null
                }
            }
        }
    }

    /**
     * The view is prepared on the main thread with the loaded data, after the listener has been
     * added to its multicast delegates.
     */
    val viewDeferred: Deferred<AdView?> by lazy {
        async {
            val data = dataDeferred.await()
            val view = preprocessDeferred.await()?.adView()
            adDelegate?.let {
                view?.multicast?.addDelegate(it)
            }
            withContext(Dispatchers.Main) {
                view?.prepare(data, adSettings)
            }
            view
        }
    }

    val dataDeferred: Deferred<Any?> by lazy {
        async {
            // A missing provider, caused by a timeout or failure, gives null data.
            val preProcessor = preprocessDeferred.await() ?: return@async null
            preProcessor.getData()?.await()
        }
    }

    /**
     * Runs on the main thread and waits for the view to be prepared before asking for meta; any
     * null along the way becomes NoBannerMeta.
     */
    val stateDeferred: Deferred<AdMeta> by lazy {
        async(Dispatchers.Main) {
            viewDeferred.await()
            val preProcessor = preprocessDeferred.await() ?: return@async NoBannerMeta
            return@async preProcessor.getMeta()?.await() ?: NoBannerMeta
        }
    }

    val prePlayDeferred: Deferred<AdView?> by lazy {
        async {
            // wait for video prepare data
            val meta = stateDeferred.await()

            // now we have video and we can insert it
            val view = viewDeferred.await()

            // if video is not ready - return right now and not add view to root
            if (meta is NoBannerMeta) return@async null

            // If the inline view is not a ViewGroup, nothing is attached but the view is still
            // returned and played.
            val root = adSettings.inlineView() as? ViewGroup
            withContext(Dispatchers.Main) {
                root?.addView(view as View)
            }
            view
        }
    }

    /**
     * Yields null when there was no banner, and otherwise the result of play.
     */
    val playDeferred: Deferred<Unit?> by lazy {
        async {
            (prePlayDeferred.await() ?: return@async null).play()
        }
    }

    val postPlayDeferred: Deferred<Unit?> by lazy {
        // Errors from play are printed and not rethrown.
        async {
            try {
                try {
                    playDeferred.await()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
                // NonCancellable makes sure the view is detached even when this coroutine is
                // cancelled.
                withContext(NonCancellable + Dispatchers.Main) {
                    removeView()
                }
            }
        }
    }

    /**
     * A view still in progress is cancelled, while a finished one is released. Reading
     * viewDeferred here starts it if it has not started yet.
     */
    suspend fun cancel() = coroutineScope {
        if (viewDeferred.isCompleted.not()) {
            viewDeferred.cancel()
        } else {
            viewDeferred.await()?.let {
                it.release()
            }
        }
    }

    /**
     * Returns the same deferred on each call, so preparation runs only once.
     */
    fun prepareAd(): Deferred<AdMeta> {
        return stateDeferred
    }

    /**
     * Awaiting this runs the whole chain through to view removal.
     */
    fun playAd(): Deferred<Unit?> {
        return postPlayDeferred
    }

    /**
     * Does nothing when there is no view or the view has no ViewGroup parent.
     */
    suspend fun removeView() {
        val root = viewDeferred.await() as? View
        withContext(Dispatchers.Main) {
            (root?.parent as? ViewGroup)?.removeView(root)
        }
    }
}
