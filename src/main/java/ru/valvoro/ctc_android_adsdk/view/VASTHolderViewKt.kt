/*
 * Turns HTML markup and entities into plain text, choosing the fromHtml overload that the device's
 * API level supports.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.os.Build
import android.text.Html

internal fun String.decodeHtmlEntities(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
    } else {
        Html.fromHtml(this).toString()
    }
}
