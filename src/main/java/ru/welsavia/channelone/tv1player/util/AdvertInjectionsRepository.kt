/*
 * Fetches the ad-injection schedule from a configured URL through a Retrofit interface and reports
 * failures to a SecondaryApiErrorListener instead of throwing. createInstance builds the API from
 * the given Retrofit, and each call to schedule then makes one blocking request.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.AdInjection

class AdvertInjectionsRepository private constructor(
    private val adInjectionScheduleApi: AdInjectionScheduleApi,
    private val mScheduleUrl: String?,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    companion object {
        fun createInstance(
            retrofit: Retrofit,
            scheduleUrl: String?,
            secondaryApiErrorListener: SecondaryApiErrorListener
        ): AdvertInjectionsRepository = AdvertInjectionsRepository(retrofit.create(AdInjectionScheduleApi::class.java), scheduleUrl, secondaryApiErrorListener)
    }

    /**
     * Returns the parsed list on success. An empty or null URL, a null body or list, an HTTP error
     * or any exception all produce a new empty list.
     */
    fun schedule(): List<AdInjection> {
        if (!mScheduleUrl.isNullOrEmpty()) {
            try {
                // execute() runs synchronously, blocking the calling thread until a response or an
                // exception arrives.
                val res = adInjectionScheduleApi.getAdInjectionSchedule(mScheduleUrl).execute()

                if (res.isSuccessful) {
                    res.body()?.adInjections?.let {
                        return it
                    }
                } else {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                        res.code(),
                        mScheduleUrl,
                        HttpRequestException(res.code())
                    )
                }
            } catch(ex: Exception) {
                // Transport failures are turned into HTTP-like codes for the listener: a timeout
                // is reported as 504 and an unknown host as 404. Malformed JSON goes to
                // onParseResponseError, and any other exception is only logged.
                if (ex is MalformedJsonException) {
                    Loggi.e("Cant parse json. ${ex.message}", ex)
                    secondaryApiErrorListener.onParseResponseError(mScheduleUrl, ex)
                } else if (ex is SocketTimeoutException) {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, mScheduleUrl, HttpRequestException(HttpURLConnection.HTTP_GATEWAY_TIMEOUT))
                } else if (ex is UnknownHostException) {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND, mScheduleUrl, HttpRequestException(HttpURLConnection.HTTP_NOT_FOUND))
                } else {
                    Loggi.e("Cant get ad inject schedule", ex)
                }
            }
        }

        return ArrayList(0)
    }
}
