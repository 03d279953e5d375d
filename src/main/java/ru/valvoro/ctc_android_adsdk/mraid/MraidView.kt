/*
 * Hosts an MRAID ad in a WebView that prepare() builds and loads, play() shows, and close() or
 * release() tears down. prepare() must run first: it stores the HTML string and settings, creates
 * the WebView and its JavaScript injector, starts loading the markup, and sets the state to
 * default. When the page finishes, the client pushes placement, features, state, sizes and
 * positions into the page and fires the ready and viewable events. The ad sends commands by
 * navigating to URLs whose authority names the command. close() sends on the channel, which
 * completes the job that play() joins.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.px2Dp
import ru.valvoro.interfaces.AdView

/***MRAID + MRAID PLAYER***/
class MraidView(context: Context) : FrameLayout(context), AdView {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mraid_v, this, true)
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = Math.random().toInt()
    }

    lateinit var mraidSettings: MraidSettings
    override val multicast = MulticastDelegate<AdViewListener>()
    private lateinit var jsInjector: JavaScriptInjector

    /**
     * Rendezvous channel with no buffer: send() suspends until the job's receive() takes the
     * value.
     */
    val chanel: Channel<Boolean> = Channel()

    // Completes once close() sends to the channel; play() waits for it
    private val job : Job by lazy { GlobalScope.launch {
        // Because the job is lazy, it starts at its first access in play() or release(). If
        // release() runs first, the job is started and then cancelled at once.
        chanel.receive()
    }
    }

    lateinit var webView: WebView

    private var adData = ""

    override fun prepare(adData: Any?, adSettings: AdSettings) {
        // Both casts throw if the arguments have other types, and the first also throws on null
        // adData.
        this.adData = adData as String
        this.mraidSettings = adSettings as MraidSettings
        prepareWebView()
        jsInjector = JavaScriptInjector(webView)
        injectMraid()
        // Set on the settings object rather than through adState, so nothing is pushed into the
        // page yet. onPageFinished pushes the state once the page has loaded.
        mraidSettings.adState = MraidState.default
    }

    /**
     * An "open" command clears this flag, so the next "close" is swallowed and only re-arms it.
     * For example: open sets it false, the first close sets it true, and the second close actually
     * closes.
     */
    private var readyToClose = true

    override fun onDetachedFromWindow() {
        removeAllViews()
        super.onDetachedFromWindow()
    }

    //******************** MRAID IMPLEMENTATION ********************

    inner class AdSdkWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // A URL with no authority returns false, so the WebView loads it normally. Returning
            // true marks the command as handled.
            when (uri.authority ?: return false) {
                //CUSTOM
                "playVideo" -> mraidSettings.playVideoHandler.invoke(uri.getQueryParameter("url") ?: "")
                "close" -> {
                    if (readyToClose) close() else readyToClose = true
                }
                "expand" -> {
                }
                "open" -> {
                    readyToClose = false
                    // If the url query parameter is missing, this returns false, and readyToClose
                    // stays false.
                    open(uri.getQueryParameter("url") ?: return false)
                }
                "setOrientationProperties" -> {
                }
                "createCalendarEvent" -> {
                }
                else -> return false
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            webView.visibility = View.VISIBLE
            super.onPageFinished(view, url)
            // The page must have finished loading before these values are set, which is why they
            // are sent here and not in prepare().
            jsInjector.setPlacementType(mraidSettings.placementType)
            jsInjector.setSupportedFeature(*mraidSettings.supportedFeature)
            jsInjector.setState(adState)
            jsInjector.setScreenSize(displaySize)
            // The maximum, current and default sizes all come from the parent's size, and both
            // positions sit at the origin (0, 0).
            jsInjector.setMaxSize(selfSize)
            jsInjector.setExpandSize(displaySize)
            jsInjector.setCurrentPosition(AdPosition(0, 0, selfSize))
            jsInjector.setDefaultPosition(AdPosition(0, 0, selfSize))
            jsInjector.fireReadyEvent()
            jsInjector.fireViewableChangeEvent(true)
        }
    }

    /**
     * Reads come from the settings object; writes also update the state inside the page.
     */
    private var adState: MraidState
        get() = mraidSettings.adState
        set(mraidState) {
            mraidSettings.adState = mraidState
            jsInjector.setState(mraidState)
        }

    private val displaySize: Size
        get() {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            windowManager.defaultDisplay.getSize(size)

            // Pixel sizes are passed through px2Dp and truncated to Int.
            return Size(context.px2Dp(size.x).toInt(), context.px2Dp(size.y).toInt())
        }

    /**
     * Returns 0 by 0 when the view has no ViewGroup parent.
     */
    private val selfSize: Size
        get() = Size(
                context.px2Dp((parent as? ViewGroup)?.width ?: 0).toInt(),
                context.px2Dp((parent as? ViewGroup)?.height ?: 0).toInt())


    private fun setOrientationProperties(orientationString: String?) {
        val str = orientationString ?: "none"
        var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (str == "portrait") orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (str == "landscape") orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        (mraidSettings.activityContext() as Activity).requestedOrientation = orientation
    }

    private fun close() {
        // The first matching branch wins. Loading or hidden calls closeFromDefault. Default calls
        // closeFromDefault unless the placement is interstitial, in which case it falls to
        // closeFromExpanded. Expanded calls closeFromExpanded, and resized calls closeFromResize.
        when {
            adState == MraidState.loading -> closeFromDefault()
            (adState == MraidState.default && mraidSettings.placementType != PlacementType.interstitial) || adState == MraidState.hidden -> closeFromDefault()
            adState == MraidState.default || adState == MraidState.expanded -> closeFromExpanded()
            adState == MraidState.resized -> closeFromResize()
        }
        // This send happens whatever branch ran above, so a play() suspended on the job always
        // returns.
        GlobalScope.launch {
          chanel.send(false)
        }
    }

    fun closeFromDefault() {
        webView.stopLoading()
        adState = MraidState.hidden;
        // Removes every child of the WebView's parent, which is this view once play() has added
        // it.
        webView.parent?.let {
            (it as ViewGroup).removeAllViews()
        }
        multicast.invoke { it.onAdFinished(this) }
    }

    fun closeFromResize() {

    }

    fun closeFromExpanded() {

    }

    fun open(url: String) {
        // The URL reaches showUrlHandler only when the confirmation callback passes true. If
        // adShowConfirmation is null, nothing is opened.
        mraidSettings.adShowConfirmation?.invoke {
            if (it) mraidSettings.showUrlHandler.invoke(url)
        }
    }

    suspend fun getMeta() = MraidMeta()

    override suspend fun play() {
        // The WebView is added on the main thread, and only in the default, expanded or resized
        // state.
        withContext(Dispatchers.Main) {
            if (adState == MraidState.default || adState == MraidState.expanded || adState == MraidState.resized) {
                this@MraidView.addView(webView)
            }
        }
        // Suspends until close() sends on the channel or release() cancels the job.
        job.join()
    }

    override fun release() {
        job.cancel()
        // The destroy call is launched on the main dispatcher, since WebView calls belong on the
        // UI thread. The isInitialized check covers a release() that happens before prepare().
        if (::webView.isInitialized) GlobalScope.launch(Dispatchers.Main) { webView.destroy() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun prepareWebView() {
        webView = WebView(context).apply {
            clearCache(true)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            isFocusable = true
            isFocusableInTouchMode = true
            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = AdSdkWebViewClient()
            id = Math.random().toInt()
            settings.apply {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = false
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
                setAppCacheEnabled(true)
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(false)
                domStorageEnabled = true
                allowFileAccess = true
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                mediaPlaybackRequiresUserGesture = false
            }
        }
    }

    fun injectMraid() {
        // The asset base URL lets relative references in the ad markup resolve against the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", adData, "text/html", null, null)
    }

}
