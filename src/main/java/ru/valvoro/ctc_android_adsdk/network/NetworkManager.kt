/*
 * Declares a URI touch call and a suspending text fetch, each with an HTTPS-forcing flag.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri

interface NetworkManager {
    fun touch(uri: Uri, forceHttps: Boolean)
    suspend fun getData(urlStr: String, forceHttps: Boolean): String?
}
