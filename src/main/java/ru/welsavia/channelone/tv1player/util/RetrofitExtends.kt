/*
 * Adapts Retrofit's callback-based calls to suspending functions. Each one enqueues the call and
 * suspends until the callback resumes it with a result or an exception. Both turn an unsuccessful
 * status into an HttpRequestException carrying that code, and they map timeouts to 504 and unknown
 * hosts to 404.
 */
package ru.welsavia.channelone.tv1player.util

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Returns only the body. A successful response with no body fails with an exception whose message
 * is "Empty data".
 */
suspend fun <T : Any> Call<T>.await(): T {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        continuation.resumeWithException(Exception("Empty data"))
                    } else {
                        continuation.resume(body)
                    }
                } else {
                    continuation.resumeWithException(HttpRequestException(response.code()))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (t is SocketTimeoutException) {
                    continuation.resumeWithException(HttpRequestException(504))
                } else if (t is UnknownHostException) {
                    continuation.resumeWithException(HttpRequestException(404))
                } else {
                    // Any other failure reaches the caller unchanged.
                    continuation.resumeWithException(t)
                }
            }
        })
    }
}

/**
 * Returns the whole successful Response, so its body may be null and its headers stay readable.
 */
suspend fun <T: Any> Call<T>.awaitResponse(): Response<T> {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    continuation.resume(response)
                } else {
                    continuation.resumeWithException(HttpRequestException(response.code()))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (t is SocketTimeoutException) {
                    continuation.resumeWithException(HttpRequestException(504))
                } else if (t is UnknownHostException) {
                    continuation.resumeWithException(HttpRequestException(404))
                } else {
                    continuation.resumeWithException(t)
                }
            }
        })
    }
}
