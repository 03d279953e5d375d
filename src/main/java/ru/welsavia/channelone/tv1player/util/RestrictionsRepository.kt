/*
 * Fetches the restrictions schedule from one of several URLs, making one blocking request per
 * call. The current URL index persists between calls. On a failure, the method reports to the
 * error listener where a code is mapped, advances the index and returns null, so the next call
 * tries the next URL. The companion builds the API from a Retrofit instance.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult

class RestrictionsRepository(
    private val restrictionsScheduleApi: RestrictionsScheduleApi,
    private val restrictionsApiUrls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener,
) {

    /**
     * Position in restrictionsApiUrls of the URL the next call uses; switchActualIndex keeps it in
     * range.
     */
    private var actualIndex = 0

    fun restrictionsResult(): RestrictionsResult? {
        // An empty URL list returns null before any indexing happens.
        if (restrictionsApiUrls.isEmpty()) {
            return null
        }
        val urlRestrictions = restrictionsApiUrls[actualIndex]
        try {
            // execute() runs the request on the calling thread and blocks until it completes.
            val response = restrictionsScheduleApi.getRestrictionsSchedule(urlRestrictions).execute()
            if (response.isSuccessful) {
                val restrictionsResult = response.body()
                // A successful status still counts as a failure when the body or its
                // restrictionApiModels is null.
                if (restrictionsResult?.restrictionApiModels != null) {
                    return restrictionsResult
                } else {
                    Loggi.d("RESTRICTION response is not correct. Switch to next")
                    switchActualIndex()
                }
            } else {
                Loggi.e("Response with http error code", urlRestrictions)
                secondaryApiErrorListener.onRequestHttpErrorCode(
                    response.code(),
                    urlRestrictions,
                    HttpRequestException(response.code()),
                )
                switchActualIndex()
            }
        } catch (jsonSyntaxException: MalformedJsonException) {
            Loggi.e("Cant parse json. ${jsonSyntaxException.message}", jsonSyntaxException)
            secondaryApiErrorListener.onParseResponseError(urlRestrictions, jsonSyntaxException)
            switchActualIndex()
        } catch (exception: SocketTimeoutException) {
            // Timeouts and unknown hosts are reported as codes 504 and 404, the same mapping
            // Call.await uses.
            Loggi.e("Response with http error code", urlRestrictions)
            secondaryApiErrorListener.onRequestHttpErrorCode(
                504,
                urlRestrictions,
                HttpRequestException(504),
            )
            switchActualIndex()
        } catch (exception: UnknownHostException) {
            Loggi.e("Response with http error code", urlRestrictions)
            secondaryApiErrorListener.onRequestHttpErrorCode(
                404,
                urlRestrictions,
                HttpRequestException(404),
            )
            switchActualIndex()
        } catch (exception: Exception) {
            // Any other exception is only logged and the listener is not told, but the URL is
            // still switched.
            Loggi.e("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule", exception)
            switchActualIndex()
        }

        return null
    }

    fun switchActualIndex() {
        // Moves to the next URL and wraps to the first. With three URLs, index 2 goes back to 0;
        // with one URL it stays 0.
        actualIndex = if (actualIndex < (restrictionsApiUrls.size - 1)) {
            (actualIndex + 1)
        } else {
            0
        }
    }

    companion object {

        fun createInstance(
            retrofit: Retrofit,
            restrictionsApiUrls: List<String>,
            secondaryApiErrorListener: SecondaryApiErrorListener,
        ): RestrictionsRepository {
            val restrictionsScheduleApi = retrofit.create(
                RestrictionsScheduleApi::class.java,
            )
            return RestrictionsRepository(
                restrictionsScheduleApi,
                restrictionsApiUrls,
                secondaryApiErrorListener,
            )
        }
    }
}
