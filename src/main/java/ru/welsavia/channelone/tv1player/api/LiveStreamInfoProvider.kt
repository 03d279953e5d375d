/*
 * Fetches live-stream playback data by trying candidate endpoint URLs for each API in turn, moving
 * on to the next URL when a request fails or returns unusable data. requestLiveStreamInfo stores
 * the listener and launches on the main dispatcher. It first asks a proxy-type endpoint whether
 * the user is blocked, then runs the session, stream-list and advert fetches concurrently on the
 * IO dispatcher. It passes their three results to a mapper and sends the mapped info or an error
 * code to the listener. In-flight Retrofit calls are kept in one shared thread-safe list so
 * cancelActiveCall can cancel whatever is pending.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException

import java.util.Queue
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

import retrofit2.Call
import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

/**
 * The URL queues are built once here and only ever polled, so every URL attempted is gone for the
 * life of this instance, and a second requestLiveStreamInfo call continues with whatever URLs
 * remain.
 */
class LiveStreamInfoProvider(
    retrofit: Retrofit,
    private val liveStreamApiDataSource: LiveStreamApiDataSource,
    private val customCdnDomain: String?
) : CoroutineScope {

    /**
     * Set only by requestLiveStreamInfo; the fetch methods report through it, so calling one on
     * its own first throws UninitializedPropertyAccessException as soon as it has something to
     * report.
     */
    private lateinit var listener: LiveStreamPlaylistListener

    private val job = Job()
    /**
     * Coroutines launched here start on the main dispatcher as children of job; each fetch moves
     * its network work to IO with withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val liveStreamApi: LiveStreamApi = retrofit.create(LiveStreamApi::class.java)
    private val proxyTypeApi: ProxyTypeApi = retrofit.create(ProxyTypeApi::class.java)

    /**
     * The queue's order is the fallback order: the head is tried first and each failure polls the
     * next.
     */
    private val proxyTypeQueue: Queue<String> =
        CollectionUtils.createValidQueue(liveStreamApiDataSource.proxyTypeUrls)
    private val streamApiUrlsQueue: Queue<String> = CollectionUtils.createValidQueue(
        liveStreamApiDataSource.apiUrl,
        liveStreamApiDataSource.apiUrls
    )
    private val apiHlsUrlsQueue: Queue<String> = CollectionUtils.createValidQueue(
        liveStreamApiDataSource.apiHlsUrl,
        liveStreamApiDataSource.apiHlsUrls
    )
    private val apiAdUrlsQueue: Queue<String> = CollectionUtils.createValidQueue(
        liveStreamApiDataSource.apiAdUrl,
        liveStreamApiDataSource.apiAdUrls
    )
    /**
     * Calls are added and removed from IO threads while cancelActiveCall may be iterating;
     * CopyOnWriteArrayList iterates over a snapshot, so this cannot throw
     * ConcurrentModificationException.
     */
    private val activeCalls: MutableList<Call<*>?> = CopyOnWriteArrayList()

    interface LiveStreamPlaylistListener {
        fun onComplete(liveStreamInfo: LiveStreamInfo?)
        fun onSecondaryApiRequestHttpErrorCode(code: Int, url: String, error: Throwable?)
        fun onSecondaryApiParseResponseError(url: String, error: Throwable?)
        fun onAdsConfigFetchError(url: String?)
        fun onError(errorCodeType: ErrorCodeType)
    }

    fun cancelActiveCall() {
        for (call in activeCalls) {
            call?.cancel()
        }
        activeCalls.clear()
    }

    /**
     * Returns true only when a response explicitly sets blockUser to true, after reporting PTB. An
     * explicit false returns false at once. A missing flag, an HTTP error, a parse error or any
     * other exception tries the next URL. Once the queue is empty the answer is false, so when
     * every URL fails the user counts as not blocked. Example: with two URLs, the first throws and
     * the second returns blockUser=false, giving false.
     */
    suspend fun checkUserIsBlocking(): Boolean {
        if (proxyTypeQueue.isEmpty()) {
            return false
        }

        val proxyTypeUrl = proxyTypeQueue.poll()
        return withContext(Dispatchers.IO) {
            val call = proxyTypeApi.getProxyType(proxyTypeUrl)
            activeCalls.add(call)

            try {
                val responseBody = call.await()
                activeCalls.remove(call)

                val proxyTypeResult = responseBody.proxyTypeResult

                if (proxyTypeResult?.blockUser != null) {
                    if (proxyTypeResult.blockUser) {
                        listener.onError(ErrorCodeType.PTB)
                        return@withContext true
                    }
                } else {
                    // A response without the flag counts as a failed attempt and falls back to the
                    // next URL.
                    return@withContext checkUserIsBlocking()
                }
            } catch (e: HttpRequestException) {
                activeCalls.remove(call)

                listener.onSecondaryApiRequestHttpErrorCode(e.code, proxyTypeUrl, e)
                return@withContext checkUserIsBlocking()
            } catch (e: MalformedJsonException) {
                Loggi.e("Cant parse json", e)

                listener.onSecondaryApiParseResponseError(proxyTypeUrl, e)
                return@withContext checkUserIsBlocking()
            } catch (e: Exception) {
                activeCalls.remove(call)

                Loggi.e("PROXY_TYPE_FETCH_ERROR", e)
                return@withContext checkUserIsBlocking()
            }
            // Reached only when blockUser is present and false.
            false
        }
    }

    /**
     * Ads are optional: an invalid config or any exception reports onAdsConfigFetchError for that
     * URL and tries the next one. An empty queue yields null without any onError, so playback can
     * continue without ads.
     */
    suspend fun getAdvertStream(): AdvertStream? {
        if (apiAdUrlsQueue.isEmpty()) {
            Loggi.w("AD_INFO_ERROR: queue of urls is empty")

            return null
        }
        val url = apiAdUrlsQueue.poll()
        return withContext(Dispatchers.IO) {
            val call = liveStreamApi.getAdvertisingForLiveSteaming(url)
            activeCalls.add(call)

            try {
                val advertStream = call.await()
                activeCalls.remove(call)

                if (advertStream.isValid()) {
                    return@withContext advertStream
                } else {
                    listener.onAdsConfigFetchError(url)
                    return@withContext getAdvertStream()
                }
            } catch (e: Exception) {
                activeCalls.remove(call)

                listener.onAdsConfigFetchError(url)
                return@withContext getAdvertStream()
            }
        }
    }

    /**
     * On an empty queue this reports API1NW and returns null. In the requestLiveStreamInfo flow
     * the queue was checked as non-empty first, so reaching this means every stream-list URL has
     * already failed. A single failure is only logged before falling back.
     */
    suspend fun getLiveStreamList(): LiveStreamList? {
        if (streamApiUrlsQueue.isEmpty()) {
            Loggi.e("GET_STREAM_INFO_ERROR: queue of urls is empty")

            listener.onError(ErrorCodeType.API1NW)
            return null
        }
        val url = streamApiUrlsQueue.poll()
        return withContext(Dispatchers.IO) {
            val call = liveStreamApi.getStreamList(url)
            activeCalls.add(call)

            try {
                val liveStreamList = call.await()
                activeCalls.remove(call)

                return@withContext liveStreamList
            } catch (e: Exception) {
                activeCalls.remove(call)

                Loggi.e("GET_STREAM_INFO_ERROR, url is: $url")
                return@withContext getLiveStreamList()
            }
        }
    }

    /**
     * Unlike the other fetches, this one polls its URL inside the IO context; the fallback rules
     * match checkUserIsBlocking, and a blank or null session string also counts as a failure.
     */
    suspend fun getLiveStreamSession(): LiveStreamSession? {
        if (apiHlsUrlsQueue.isEmpty()) {
            Loggi.w("HLS_SESSION api error: queue of urls is null or empty")

            return null
        }
        return withContext(Dispatchers.IO) {
            val url = apiHlsUrlsQueue.poll()
            val call = liveStreamApi.getLiveStreamSession(url)
            activeCalls.add(call)

            try {
                val session = call.await()
                activeCalls.remove(call)

                if (!session.session.isNullOrBlank()) {
                    return@withContext session
                } else {
                    Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")

                    return@withContext getLiveStreamSession()
                }
            } catch (e: HttpRequestException) {
                activeCalls.remove(call)

                listener.onSecondaryApiRequestHttpErrorCode(e.code, url, e)
                return@withContext getLiveStreamSession()
            } catch (e: MalformedJsonException) {
                activeCalls.remove(call)

                listener.onSecondaryApiParseResponseError(url, e)
                return@withContext getLiveStreamSession()
            } catch (e: Exception) {
                activeCalls.remove(call)

                Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")
                return@withContext getLiveStreamSession()
            }
        }
    }

    /**
     * The mapper combines the three results for the configured apiFormat. A
     * StreamFormatInfoException forwards its own error code, and any other
     * IllegalArgumentException becomes LS. Exceptions of other types are not caught here.
     */
    fun processFinalResult(
        session: LiveStreamSession?,
        list: LiveStreamList?,
        stream: AdvertStream?
    ) {
        try {
            val liveInfoStream = LiveInfoStreamMapper.map(
                liveStreamApiDataSource.apiFormat,
                session,
                list,
                stream,
                customCdnDomain
            )
            listener.onComplete(liveInfoStream)
        } catch (e: IllegalArgumentException) {
            if (e is StreamFormatInfoException) {
                listener.onError(e.errorCodeType)
            } else {
                listener.onError(ErrorCodeType.LS)
            }
        }
    }

    /**
     * API1UN means no stream-list URL was configured at all, unlike the API1NW that
     * getLiveStreamList reports after every URL fails.
     */
    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        this.listener = listener

        if (streamApiUrlsQueue.isEmpty()) {
            listener.onError(ErrorCodeType.API1UN)
            return
        }

        launch {
            // if user is blocked - do not continue to do work
            if (checkUserIsBlocking()) {
                return@launch
            }

            // The three fetches start together, each holding its own queue and reporting to the
            // same listener.
            val urlSession = async { getLiveStreamSession() }
            val streamList = async { getLiveStreamList() }
            val nextAdInfo = async { getAdvertStream() }

            val session = urlSession.await()
            // Only a missing stream list stops the flow; getLiveStreamList has already reported
            // API1NW. A null session or ad is passed on, e.g. processFinalResult(null, list,
            // null).
            val streamInfo = streamList.await() ?: return@launch
            val result = nextAdInfo.await()

            processFinalResult(session, streamInfo, result)
        }
    }

}
