/*
 * Runs JavaScript in the WebView by posting a javascript: URL load.
 */
package ru.valvoro.extensions

import android.webkit.WebView

fun WebView.executeJs(js: String) {
    post { loadUrl("javascript:$js") }
}
