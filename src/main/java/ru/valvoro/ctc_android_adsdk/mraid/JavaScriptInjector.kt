/*
 * Drives the page's mraid JavaScript object from native code by building call strings and
 * evaluating them in the WebView. Each setter formats its arguments into one mraid call and passes
 * it to injectJavaScript. That method runs the call asynchronously and hands any result, with
 * quotes stripped, to an optional callback.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

internal class JavaScriptInjector(private val webView: WebView) {

    private val TAG = "JavaScriptInjector"

    fun fireReadyEvent() {
        injectJavaScript("mraid.fireReadyEvent();")
    }

    fun fireViewableChangeEvent(isVisible: Boolean) {
        injectJavaScript("mraid.fireViewableChangeEvent($isVisible);")
    }

    fun injectJavaScript(js: String, function: ((String) -> Unit)? = null) {
        // evaluateJavascript returns the result JSON-encoded, so a string such as "ready" arrives
        // wrapped in double quotes; every double quote is removed, inner ones included.
        webView.evaluateJavascript(js) { s: String ->
            val filtered = s.replace("\"", "")
            function?.invoke(filtered)
        }
    }

    fun setCurrentPosition(position: AdPosition) {
        // Arguments go in the order left, top, width, height; for example, left 0, top 50 and size
        // 320x250 give mraid.setCurrentPosition(0, 50, 320, 250);.
        injectJavaScript(
                "mraid.setCurrentPosition(" +
                    "${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});"
        )
    }

    fun setDefaultPosition(position: AdPosition) {
        injectJavaScript(
                "mraid.setDefaultPosition(" +
                    "${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});"
        )
    }

    fun setExpandSize(size: Size) {
        injectJavaScript("mraid.setExpandSize(${size.width}, ${size.height});")
    }

    fun setMaxSize(size: Size) {
        Log.d(TAG, "maxSize: width = ${size.width}-height = ${size.height}")
        injectJavaScript("mraid.setMaxSize(${size.width},${size.height});")
    }

    fun setPlacementType(type: PlacementType) {
        // The enum's toString is placed inside single quotes, so the page receives it as a
        // JavaScript string literal.
        injectJavaScript("mraid.setPlacementType('$type');")
    }

    fun setScreenSize(size: Size) {
        injectJavaScript("mraid.setScreenSize(${size.width}, ${size.height});")
    }

    @JavascriptInterface
    fun setState(state: MraidState) {
        Log.d(TAG, "changeState: ${state.name}")

        // The log uses the enum's name, but the script uses its toString; the two match unless
        // toString is overridden.
        injectJavaScript("mraid.fireStateChangeEvent('$state');")
    }

    fun setSupportedFeature(vararg features: SupportedNativeFeature) {
        if (features.isNotEmpty()) {
            features[0].apply {
                val supports = StringBuilder("mraid.setSupports('")
                throw NullPointerException()
            }
        }

    }

}
