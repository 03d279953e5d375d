/*
 * Sends HTTP GET requests through one shared OkHttp client, whose DNS lookups run on their own
 * thread for at most 10 seconds and whose connections time out after 5 seconds. getData returns a
 * Deferred that runs the request on the IO dispatcher and yields the body text. touch fires a
 * request on GlobalScope, ignores the response and drops any exception. Both can rewrite an http
 * URL to https before sending.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

internal object NetworkManagerImpl {
    // Resolves host names on a separate thread so a hanging lookup can be abandoned after a timeout
    private val DNS = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // A new single-thread executor is created for each lookup and shut down in the finally
            // block, so no worker threads pile up between lookups.
            val executor = Executors.newSingleThreadExecutor()
            val task = executor.submit(Callable { InetAddress.getAllByName(hostname).toList() })
            var result: List<InetAddress>? = null

            try {
                // Blocks the calling OkHttp thread for up to 10000 ms while the worker resolves
                // the name.
                result = task.get(10000, TimeUnit.MILLISECONDS)
            } catch (e: UnknownHostException) {

            } catch (e: TimeoutException) {
                // cancel(true) interrupts the worker thread, so the abandoned lookup does not keep
                // the calling thread waiting.
                if (!task.isCancelled || !task.isDone) {
                    task.cancel(true)
                }
            } catch (e: Exception) {

            } finally {
                executor.shutdown()
            }
            // An unknown host, a timeout or any other failure leaves result null, so the lookup
            // returns an empty list instead of throwing.
            return result ?: listOf()
        }
    }

    private val client = OkHttpClient.Builder()
        .dns(DNS)
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .build()

    suspend fun getData(urlStr: String, forceHttps: Boolean): Deferred<String> {
        return GlobalScope.async(Dispatchers.IO) {
            val urlToSend = if (forceHttps) urlStr.toHttpsScheme() else urlStr
            val requestBuilder = Request.Builder()
                .url(urlToSend)
            val call = client.newCall(requestBuilder.build())
            // execute blocks the IO thread. A network failure is not caught here, so it is
            // rethrown when the caller awaits the Deferred. A missing body gives an empty string.
            return@async call.execute().body?.string().orEmpty()
        }
    }

    fun touch(uri: Uri, forceHttps: Boolean) {
        // An empty Uri is skipped, so no request is built from it.
        if (Uri.EMPTY == uri) {
            return
        }
        // No dispatcher is given, so the blocking call runs on the default dispatcher, and the
        // catch below keeps failures from reaching the scope.
        GlobalScope.launch {
            val urlToSend = if (forceHttps) uri.toString().toHttpsScheme() else uri.toString()
            try {
                val requestBuilder = Request.Builder()
                    .url(urlToSend)
                val call = client.newCall(requestBuilder.build())
                // The response is closed at once to release its connection, because only the
                // request itself matters here.
                call.execute().close()
            } catch (e: Exception) {

            }
        }
    }
}
