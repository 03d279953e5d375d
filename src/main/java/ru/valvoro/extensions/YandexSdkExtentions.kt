/*
 * Turns the Yandex instream ad loader's callback API into a suspend function. loadAd suspends
 * until the listener reports success, returning the ad, or failure, throwing an Exception that
 * carries the reason. Exceptions thrown while starting the load are rethrown as a plain Exception
 * with the original message, or an empty one if it had none.
 */
package ru.valvoro.extensions

import android.content.Context

import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun InstreamAdLoader.loadAd(context: Context, configuration: InstreamAdRequestConfiguration) : InstreamAd {
    return suspendCoroutine { continuation ->
        try {
            loadInstreamAd(context, configuration)
            setInstreamAdLoadListener(object : InstreamAdLoadListener {
                override fun onInstreamAdLoaded(ad: InstreamAd) {
                    continuation.resume(ad)
                }
                override fun onInstreamAdFailedToLoad(reason: String) {
                    continuation.resumeWithException(Exception(reason))
                }
            })
        } catch (e: Exception) {
            continuation.resumeWithException(Exception(e.message ?: ""))
        }
    }
}
