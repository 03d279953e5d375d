package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit

/**
 * The Retrofit of the requests that need no settings of their own (the remote config, the EPG,
 * the lpdid): OkHttp's default timeouts.
 */
object RetrofitSimpleClient {

    private val retrofit: Retrofit by lazy { RetrofitOkHttpClient.build(okhttp3.OkHttpClient()) }

    @JvmStatic
    fun getClient(): Retrofit = retrofit
}
