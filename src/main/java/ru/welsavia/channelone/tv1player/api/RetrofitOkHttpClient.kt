package ru.welsavia.channelone.tv1player.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit of the player's requests, with the timeouts of the remote config. Every request
 * names its whole URL (@Url), so the base URL is never used. Callbacks come on the main thread,
 * as on Android.
 */
object RetrofitOkHttpClient {

    private const val UNUSED_BASE_URL = "http://localhost/"

    /** The context is the SDK's application; the client needs nothing of it yet. */
    @JvmStatic
    fun getClient(context: Context?, connectTimeoutMs: Long, readTimeoutMs: Long): Retrofit = build(
        OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .build()
    )

    internal fun build(client: OkHttpClient): Retrofit {
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(UNUSED_BASE_URL)
            .client(client)
            .callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
