package com.yandex.mobile.ads.video

import android.net.Uri

/**
 * Parses the query parameters of this URI string; parameters without a value are skipped.
 * Returns an empty map if the string can't be parsed.
 */
fun String.parseParams(): Map<String, String> {
    return try {
        val uri = Uri.parse(this)
        // Repeated names yield only their first value; opaque URIs throw here and end in the
        // catch.
        uri.queryParameterNames.mapNotNull { param ->
            uri.getQueryParameter(param)?.let { param to it }
        }.toMap()
    } catch (ex: Exception) {
        return emptyMap()
    }
}
