/*
 * Bridges VPAID ad events from JavaScript running in a WebView to a Kotlin VPaidEventListener. The
 * register methods inject JavaScript that defines global callback functions and subscribes them on
 * the object named by vpaidJsVar. Each callback calls a method of this class through the
 * androidVpaidEvents namespace, and that method forwards to the listener. registerEvents must run
 * after the page has created that object, and this class must be exposed to the WebView under the
 * namespace name for the calls to arrive.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.extensions.executeJs
import ru.valvoro.models.VPAIDEvents

/**
 * Name of the JavaScript namespace for VPAID events.
 */
const val jsNsVpaidEvents = "androidVpaidEvents"

class VPaidEventController(val webView: WebView, val eventListener: VPaidEventListener){

    @JavascriptInterface
    fun onAdClickThruEvent(url: String?, id: String?, playerHandles: String?) {
        // playerHandles arrives as a string: "true" in any letter case gives true, while null or
        // any other text gives false.
        eventListener.onAdClickThru(url, id, playerHandles?.toBoolean() ?: false)
    }

    @JavascriptInterface
    fun onAdErrorEvent(message: String) {
        eventListener.onAdError()
    }

    @JavascriptInterface
    fun onAdImpressionEvent() {
        eventListener.onAdImpression()
    }

    @JavascriptInterface
    fun onAdLoadedEvent() {
        eventListener.onAdLoaded()
    }

    @JavascriptInterface
    fun onAdPausedEvent() {
        eventListener.onAdPaused()
    }

    @JavascriptInterface
    fun onAdPlayingEvent() {
        eventListener.onAdPlaying()
    }

    @JavascriptInterface
    fun onAdSkippedEvent() {
        eventListener.onAdSkipped()
    }

    @JavascriptInterface
    fun onAdStartedEvent() {
        eventListener.onAdStarted()
    }

    @JavascriptInterface
    fun onAdStoppedEvent() {
        eventListener.onAdStopped()
    }

    @JavascriptInterface
    fun onAdUserAcceptInvitationEvent() {
        eventListener.onAdUserAcceptInvitation()
    }

    @JavascriptInterface
    fun onAdUserCloseEvent() {
        eventListener.onAdUserClose()
    }

    @JavascriptInterface
    fun onAdUserMinimizeEvent() {
        eventListener.onAdUserMinimize()
    }

    @JavascriptInterface
    fun onAdVideoCompleteEvent() {
        eventListener.onAdVideoComplete()
    }

    @JavascriptInterface
    fun onAdVideoFirstQuartileEvent() {
        eventListener.onAdVideoFirstQuartile()
    }

    @JavascriptInterface
    fun onAdVideoMidPointEvent() {
        eventListener.onAdVideoMidPoint()
    }

    @JavascriptInterface
    fun onAdVideoThirdQuartileEvent() {
        eventListener.onAdVideoThirdQuartile()
    }

    @JavascriptInterface
    fun onAdVolumeChangeEvent() {
        eventListener.onAdVolumeChange()
    }

    fun registerAdClickThruEvent() {
        // The callback is defined and subscribed in two separate scripts; both go through post,
        // which runs them in order, so the function exists before subscribe references it.
        webView.executeJs("""
            var onAdClickThruCallback = function(url, id, playerHandles){
                $jsNsVpaidEvents.onAdClickThruEvent(url, id, playerHandles)
            }
            """)
        webView.executeJs("""$vpaidJsVar.subscribe(onAdClickThruCallback, "AdClickThru", null)""")
    }

    fun registerEvents() {
        registerEventWithoutParams(VPAIDEvents.AD_LOADED)
        registerEventWithoutParams(VPAIDEvents.AD_STOPPED)
        registerEventWithoutParams(VPAIDEvents.AD_SKIPPED)
        registerEventWithoutParams(VPAIDEvents.AD_PAUSED)
        registerEventWithoutParams(VPAIDEvents.AD_PLAYING)
        registerEventWithoutParams(VPAIDEvents.AD_STARTED)
        registerEventWithoutParams(VPAIDEvents.AD_USER_CLOSE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_FIRST_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_MID_POINT)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_THIRD_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_COMPLETE)
        registerEventWithoutParams(VPAIDEvents.AD_USER_ACCEPT_INVITATION)
        registerEventWithoutParams(VPAIDEvents.AD_USER_MINIMIZE)
        registerEventWithoutParams(VPAIDEvents.AD_IMPRESSION)
        registerEventWithoutParams(VPAIDEvents.AD_VOLUME_CHANGE)
        registerAdClickThruEvent()
        registerOnAdErrorEvent()
    }

    /**
     * The event name is spliced into both the JavaScript function name and the bridged method
     * name, so it must match a method here: a name such as AdLoaded yields onAdLoadedCallback
     * calling onAdLoadedEvent.
     */
    fun registerEventWithoutParams(eventName: String) {
        webView.executeJs("""
            var on${eventName}Callback = function(){
                $jsNsVpaidEvents.on${eventName}Event()
            }
            """)
        webView.executeJs("""$vpaidJsVar.subscribe(on${eventName}Callback, "$eventName", null)""")
    }

    fun registerOnAdErrorEvent() {
        // The error payload is turned into a JSON string before it crosses the bridge, because the
        // receiving parameter is a String.
        webView.executeJs("""
            var onAdErrorCallback = function(message){
                $jsNsVpaidEvents.onAdErrorEvent(JSON.stringify(message));
            }
            """)
        webView.executeJs("""$vpaidJsVar.subscribe(onAdErrorCallback, "AdError", null)""")
    }
}
