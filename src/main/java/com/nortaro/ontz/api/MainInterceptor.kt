/*
 * OkHttp interceptor that reads the @Tag annotation on the Retrofit method behind each request,
 * attaches its value to the outgoing request and rewrites the URL for streaming-tagged calls
 * before proceeding.
 */
package com.nortaro.ontz.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

class MainInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        var tag: String? = null
        // The Invocation tag is present only on Retrofit-built requests; without it, tag stays
        // null and the URL is unchanged.
        request.tag(Invocation::class.java)?.run {
            val anno = method().getAnnotation(Tag::class.java)
            if (null != anno) {
                builder.tag(anno.value)
                tag = anno.value
            }
        }
        var url = request.url.toString()
        // Only requests whose Retrofit method carries @Tag("streaming") are rewritten: every
        // "online" anywhere in the URL becomes "streaming".
        if (tag == "streaming") {
            url = url.replace("online", "streaming")
        }
        // The URL is rebuilt from its string even when it is not rewritten.
        builder.url(url.toHttpUrl())
        return chain.proceed(builder.build())
    }
}
