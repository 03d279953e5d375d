/*
 * Call prepare first, then play, which suspends until ended completes; release destroys the
 * WebView and also lets play return. Events from the ad's script arrive through the
 * VPaidEventListener methods. These turn the events into tracking GETs and listener calls on
 * multicast, and turn "loaded" into the startAd call back into the script. Only stop, skip, user
 * close and error end the wait; "complete" only sends tracking.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.extensions.executeJs
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VideoClick

/**
 * Fixed JavaScript names: the view namespace and the ad variable.
 */
const val jsNsVpaidView = "androidVpaidView"
/**
 * The page declares this global, and initAd and startAd are called on it.
 */
const val vpaidJsVar = "vpaidAd"

/**
 * Hosts a VPAID ad: a WebView loads the ad's script, starts it through the VPAID calls (initAd,
 * then startAd once loaded) and hears its events through VPaidEventController. Playing ends when
 * the ad stops, is skipped or closed, or fails.
 */
class VPaidView(context: Context) : FrameLayout(context), AdView, VPaidEventListener {

    override val multicast = MulticastDelegate<AdViewListener>()

    private val webView = WebView(context)
    /**
     * Completed by end, onAdError or release; a second complete has no effect, so these calls may
     * overlap.
     */
    private val ended = CompletableDeferred<Unit>()
    private lateinit var model: VPaidModel
    private var settings: VastSettings? = null

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun prepare(data: kotlin.Any?, settings: AdSettings) {
        // Throws ClassCastException for anything but a VPaidModel. Settings that aren't
        // VastSettings are stored as null, so clicks open nothing and forceHttps counts as false.
        model = data as VPaidModel
        this.settings = settings as? VastSettings
        val controller = VPaidEventController(webView, this)
        webView.settings.javaScriptEnabled = true
        // Added before the page loads, so the ad's script can reach the controller as soon as it
        // runs.
        webView.addJavascriptInterface(controller, jsNsVpaidEvents)
        webView.webViewClient = object : WebViewClient() {
            // initAd has to wait for the page, because vpaidAd only exists after the ad script and
            // getVPAIDAd have run. creativeData is quoted as a JSON string so that quotes inside
            // it can't break the call: a"b becomes "a\"b".
            override fun onPageFinished(view: WebView, url: String?) {
                controller.registerEvents()
                val parameters = model.parameters
                webView.executeJs("$vpaidJsVar.initAd(${parameters.width}, ${parameters.height}, " +
                        "'${parameters.vpaidViewMode.value}', ${parameters.bitrate}, " +
                        "{AdParameters: ${JSONObject.quote(parameters.creativeData)}}, {})")
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The ad's script URL also serves as the base URL, so relative paths in the ad resolve
        // against it.
        webView.loadDataWithBaseURL(model.content, "<html><body style=\"margin:0\">" +
                "<script src=\"${model.content}\"></script><script>var $vpaidJsVar = getVPAIDAd();</script>" +
                "</body></html>", "text/html", "utf-8", null)
    }

    /**
     * Returns at once if the ad has already ended.
     */
    override suspend fun play() = ended.await()

    override fun release() {
        // Completing ended here frees a caller still waiting in play, without telling any
        // listener.
        webView.destroy()
        ended.complete(Unit)
    }

    /**
     * Sends every tracking URL of that type; if none match, no request goes out.
     */
    private fun track(type: TrackingEvent.EventType) =
        model.trackingEvents.filter { it.type == type }.forEach { hit(it.trackUrl) }

    /**
     * A null URL is parsed as an empty one.
     */
    private fun hit(url: String?) = NetworkManagerImpl.touch(Uri.parse(url ?: ""), settings?.forceHttps ?: false)

    private fun end() {
        multicast { it.onAdFinished(this@VPaidView) }
        ended.complete(Unit)
    }

    /**
     * startAd is only called after the ad reports that it has loaded.
     */
    override fun onAdLoaded() = webView.executeJs("$vpaidJsVar.startAd()")
    override fun onAdStarted() = track(TrackingEvent.EventType.start)
    override fun onAdStopped() = end()
    override fun onAdSkipped() {
        track(TrackingEvent.EventType.skip)
        end()
    }
    override fun onAdPlaying() = track(TrackingEvent.EventType.resume)
    override fun onAdPaused() = track(TrackingEvent.EventType.pause)
    /**
     * Impression URLs come from the model's impressions, not from its tracking events.
     */
    override fun onAdImpression() = model.impressions.forEach { hit(it.toString()) }
    override fun onAdVolumeChange() {}
    override fun onAdVideoFirstQuartile() = track(TrackingEvent.EventType.firstQuartile)
    override fun onAdVideoMidPoint() = track(TrackingEvent.EventType.midpoint)
    override fun onAdVideoThirdQuartile() = track(TrackingEvent.EventType.thirdQuartile)
    override fun onAdVideoComplete() = track(TrackingEvent.EventType.complete)
    override fun onAdUserAcceptInvitation() = track(TrackingEvent.EventType.acceptInvitation)
    override fun onAdUserClose() {
        track(TrackingEvent.EventType.close)
        end()
    }
    override fun onAdUserMinimize() {}

    /** Under VPAID, playerHandles says whether the player, not the ad, opens the url. */
    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // The tracking click URLs are hit on every click-through, whether or not a URL is then
        // opened.
        model.videoClicks.filter { it.type == VideoClick.ClickType.tracking }.forEach { hit(it.clickUrl?.toString()) }
        // The URL only opens when the ad leaves it to the player, a URL is given and the settings
        // are VastSettings.
        if (playerHandles && url != null) settings?.showUrlHandler?.invoke(url)
    }

    override fun onAdError() {
        // Listeners hear an error in place of "finished", and then play returns.
        multicast { it.onAdError(this@VPaidView) }
        ended.complete(Unit)
    }
}
