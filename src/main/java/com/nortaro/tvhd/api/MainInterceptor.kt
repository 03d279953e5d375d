/*
 * OkHttp interceptor for Retrofit calls: it reads a Tag annotation on the invoked service method,
 * attaches its value as the request tag and redirects calls tagged "streaming" by rewriting the
 * URL.
 */
package com.nortaro.tvhd.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Invocation

class MainInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val builder = request.newBuilder()

        // Retrofit sets the Invocation tag; a request built without it leaves tag null, so no tag
        // is added and the URL is left unchanged.
        val invocation = request.tag(Invocation::class.java)
        val tag = invocation?.method()?.getAnnotation(Tag::class.java)

        var tagValue: String? = null
        if (tag != null) {
            builder.tag(tag.value)
            tagValue = tag.value
        }

        // Calls tagged "streaming" are sent to the streaming host instead of the online one
        val url = request.url.toString()
        // String.replace swaps every occurrence of "online" anywhere in the full URL text, not
        // only in the host.
        builder.url(
            (if (tagValue == "streaming")
                url.replace("online", "streaming")
            else
                url).toHttpUrl()
        )

        return chain.proceed(builder.build())
    }
}
