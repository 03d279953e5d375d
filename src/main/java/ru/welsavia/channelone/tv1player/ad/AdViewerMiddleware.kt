/*
 * Wraps an ad SDK viewer so coroutine callers can suspend until an ad is prepared or finished.
 * Both constructors hand the SDK copies of the caller's settings and listener whose callbacks
 * forward every event and also feed two promises: adPreparing for the end or failure of VAST
 * processing, and adEnd for the end of playback, a close, a skip or an error. prepareAd and playAd
 * start the SDK call on the main dispatcher and then await the matching promise, so cancel(),
 * which fails both promises, also ends those waits. duration is recomputed each time processing of
 * an inline ad ends.
 */
package ru.welsavia.channelone.tv1player.ad

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.Promise
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

class AdViewerMiddleware : CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child launched here from cancelling the scope or its other
     * children.
     */
    val job = SupervisorJob()
    val adView: AdViewer

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    /**
     * Property initializers run before either constructor body, so these promises already exist
     * when the wrapped listeners capture them.
     */
    val adPreparing = Promise<Unit>()
    val adEnd = Promise<Unit>()
    /**
     * Sum of the linear creatives' durations times 1000, reset at each endProcessingAd; stays 0.0
     * until then.
     */
    var duration = 0.0

    constructor(
        adSettings: ComplexSettings,
        pageId: String,
        source: String?,
        params: Map<String, String>,
        adBreakTypesFilter: List<String> = emptyList(),
        listener: AdViewListener? = null
    ) {
        adView = AdViewer(
            wrapComplexSettings(adSettings),
            pageId,
            source,
            params,
            adBreakTypesFilter,
            wrapAdViewListener(listener)
        )
    }

    constructor(
        adSettings: ComplexSettings,
        url: String = "",
        listener: AdViewListener? = null
    ) {
        adView = AdViewer(
            wrapComplexSettings(adSettings),
            url,
            wrapAdViewListener(listener)
        )
    }

    /**
     * Both promises fail first, so a caller suspended in playAd or prepareAd resumes with
     * CancellationException even before the SDK cancel runs; errors from that cancel are only
     * logged.
     */
    fun cancel() {
        adEnd.emmitThrow(CancellationException())
        adPreparing.emmitThrow(CancellationException())
        launch(Dispatchers.Main) {
            try {
                adView.cancel()
            } catch (e: Exception) {
                Loggi.e("ADVIEW_CANCEL_ERROR", e)
            }
        }
    }

    suspend fun playAd() {
        // coroutineScope returns only after the launched child ends, that is after the SDK playAd
        // call returns or throws.
        coroutineScope {
            launch(Dispatchers.Main) {
                try {
                    adView.playAd().await()
                } catch (e: Exception) {
                    adEnd.emmitThrow(e)
                }
                adEnd.emmit(Unit)
            }
        }
        // Waiting here after the scope makes a failure set by cancel() or by an error callback
        // reach the caller.
        adEnd.await() // to catch cancellation
    }

    suspend fun prepareAd() {
        coroutineScope {
            launch(Dispatchers.Main) {
                try {
                    adView.prepareAd().await()
                } catch (e: Exception) {
                    adPreparing.emmitThrow(e)
                }
                adPreparing.emmit(Unit)
            }
            // This wait runs beside the launched child, yet the scope still returns only after
            // that child has finished too.
            adPreparing.await() // to catch cancellation
        }
    }

    /**
     * Returns new settings that copy the view, context, URL handler, TV flag and overlay producer,
     * and swap both listeners for forwarders that also drive the promises.
     */
    fun wrapComplexSettings(complexSettings: ComplexSettings): ComplexSettings {
        val inlineView = complexSettings.inlineView
        val activityContext = complexSettings.activityContext

        val wrappedVastProcessingListener = object : VastProcessingListener {
            override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
                adEnd.emmit(Unit)
                complexSettings.vastProcessingListener?.endPlayingAd(ad, vastSessionId)
            }

            override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
                adPreparing.emmit(Unit)
                duration = 0.0
                ad.creatives.forEach { creative ->
                    when (creative) {
                        is Creative.Linear -> {
                            // For example, linear creatives of 15 and 30 give 15000.0 + 30000.0 =
                            // 45000.0; non-linear creatives add nothing.
                            duration = duration + creative.duration * 1000
                        }
                        else -> {
                        }
                    }
                }
                complexSettings.vastProcessingListener?.endProcessingAd(ad, vastSessionId)
            }

            override fun gotErrorWhileUnwrap(
                ad: Ad.Wrapper,
                error: Throwable,
                vastSessionId: String
            ) {
                // An unwrap error fails both promises, since no ad will then be prepared or
                // played.
                adPreparing.emmitThrow(error)
                adEnd.emmitThrow(error)
                complexSettings.vastProcessingListener?.gotErrorWhileUnwrap(ad, error, vastSessionId)
            }

            // Forwarded only; it touches no promise.
            override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
                complexSettings.vastProcessingListener?.gotNoBannerWhileUnwrap(ad, vastSessionId)
            }

            override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
                complexSettings.vastProcessingListener?.gotWrapperAd(ad, vastSessionId)
            }

            override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
                complexSettings.vastProcessingListener?.startPlayingAd(ad, vastSessionId)
            }
        }

        val wrappedVastTrackingListener = object : VastViewOverlayTrackingListener {
            override fun goTo() {
                complexSettings.vastTrackingListener?.goTo()
            }


            override fun onBuffering(isBuffering: Boolean) {
                complexSettings.vastTrackingListener?.onBuffering(isBuffering)
            }

            override fun onClose() {
                // A close counts as the end of the ad, the same as endPlayingAd.
                adEnd.emmit(Unit)
                complexSettings.vastTrackingListener?.onClose()
            }

            override fun onPlay() {
                complexSettings.vastTrackingListener?.onPlay()
            }

            override fun onSkip() {
                // A skip also ends the ad for adEnd waiters.
                adEnd.emmit(Unit)
                complexSettings.vastTrackingListener?.onSkip()
            }

            override fun onTimeUpdate(time: Int) {
                complexSettings.vastTrackingListener?.onTimeUpdate(time)
            }

        }
        val tvPlayer = complexSettings.isTvPlayer

        val vastViewOverlayProducer = complexSettings.vastViewOverlayProducer
        val showUrlHandler = complexSettings.showUrlHandler

        return ComplexSettings(
            inlineView = inlineView,
            activityContext = activityContext,
            showUrlHandler = showUrlHandler,
            vastProcessingListener = wrappedVastProcessingListener,
            vastTrackingListener = wrappedVastTrackingListener,
            isTvPlayer = tvPlayer,
            vastViewOverlayProducer = vastViewOverlayProducer
        )
    }

    /**
     * Forwards both callbacks unchanged; with a null listener they do nothing, and no promise is
     * touched here.
     */
    fun wrapAdViewListener(listener: AdViewListener?): AdViewListener {
        return object : AdViewListener {
            override fun onAdError(view: AdView) {
                listener?.onAdError(view)
            }

            override fun onAdFinished(view: AdView) {
                listener?.onAdFinished(view)
            }
        }
    }

}
