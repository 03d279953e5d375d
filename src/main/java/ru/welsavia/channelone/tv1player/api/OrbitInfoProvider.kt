/*
 * Picks a broadcast orbit for the viewer and hands its stream data to StreamDataCallback.
 * setUpCurrentOrbit runs getTimezone, which takes one of three routes: it uses a timezone the
 * client selected, asks the timezone API asynchronously through Retrofit, or falls back to the
 * configured defaults. An API result is matched to an orbit by geo name id, then by region ISO
 * code, then by timezone. Each route ends in one sendSelectedOrbit followed by collectStreamData,
 * except when a pending timezone call is cancelled. Calls in flight are tracked in activeCalls so
 * they can be cancelled, and parse and HTTP failures are also reported to
 * SecondaryApiErrorListener.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.create
import ru.welsavia.channelone.tv1player.api.entries.TimezoneApiResult
import ru.welsavia.channelone.tv1player.api.entries.TimezoneResponse
import ru.welsavia.channelone.tv1player.api.mappers.OrbitTrackingInfoMapper
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitInfoMapper
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi

internal class OrbitInfoProvider(
    private val retrofit: Retrofit,
    private val playerConfiguration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,

    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Holds enqueued calls that have not finished yet; both callbacks remove their call, so only
     * pending requests stay here.
     */
    private var activeCalls = mutableListOf<Call<*>>()

    /**
     * A cancelled call still reaches onFailure with isCanceled true, which removes it from the
     * list and skips the default fallback.
     */
    fun cancelActiveCall() {
        activeCalls.forEach {
            it.cancel()
        }
    }

    /**
     * Each key is searched across the whole orbit list before the next key is tried, so a geo id
     * match beats an earlier region match. Example: orbit A has region "X" and orbit B has geo id
     * 5; a response with geoNameId 5 and region "X" returns B. Returns null for null input or when
     * nothing matches.
     */
    fun findCurrentOrbit(timezoneResponse: TimezoneResponse?): Orbit? {
        if (timezoneResponse == null) return null

        // try find by geo name id
        playerConfiguration.orbits.firstOrNull { it.geoNameIds.contains(timezoneResponse.geoNameId) }
            ?.let {
                return it
            }

        // try find by region iso code
        playerConfiguration.orbits.firstOrNull { it.regionIsoCode.contains(timezoneResponse.regionIsoCode) }
            ?.let {
                return it
            }

        // try find by timezone
        return playerConfiguration.orbits.firstOrNull { it.timezones.contains(timezoneResponse.timezone) }
    }

    fun getTimezone() {
        when {
            // The network lookup runs only when a URL and at least one orbit are configured and no
            // timezone is pinned; a pinned timezone takes the next branch even if the API is
            // configured.
            isOrbitConfigurationValid() && playerConfiguration.clientSelectedTimezone == null -> {
                val timezoneApiService: TimezoneApi = retrofit.create()
                val apiUrl = playerConfiguration.timezoneApiUrl

                if (apiUrl == null) {
                    sendDefaultStreamData()
                    return
                }

                val call = timezoneApiService.getTimezone(apiUrl)

                // Added before enqueue so cancelActiveCall can reach it while it is in flight.
                activeCalls.add(call)
                call.enqueue(object : Callback<TimezoneApiResult> {
                    override fun onFailure(
                        call: Call<TimezoneApiResult>,
                        t: Throwable
                    ) {
                        activeCalls.remove(call)
                        // Only malformed JSON goes to the error listener; other failures, such as
                        // network errors, fall back to the default data without being reported.
                        if (t is MalformedJsonException) {
                            Loggi.e("TIMEZONE_API_ERROR data parse error", t)
                            secondaryApiErrorListener.onParseResponseError(apiUrl, t)
                        }

                        // A cancelled lookup sends nothing, so the callback gets no stream data
                        // from this call.
                        if (call.isCanceled) {
                            Loggi.w("Timezone call is cancelled.")
                        } else {
                            sendDefaultStreamData()
                        }
                    }

                    override fun onResponse(
                        call: Call<TimezoneApiResult>,
                        response: Response<TimezoneApiResult>
                    ) {
                        activeCalls.remove(call)

                        if (response.isSuccessful) {
                            val timezone = response.body()?.result?.timezone

                            // The result must carry a non-null timezone; without one, a geo id or
                            // region in the same result is ignored and the defaults are used.
                            if (timezone != null) {
                                val currentOrbit = findCurrentOrbit(response.body()?.result)
                                sendOrbit(currentOrbit)
                            } else {
                                sendDefaultStreamData()
                            }
                        } else {
                            Loggi.w("TIMEZONE_API_ERROR response is not valid", apiUrl)
                            // An unsuccessful status, for example 404, is reported with an
                            // HttpRequestException carrying that code, and the default data is
                            // still sent.
                            secondaryApiErrorListener.onRequestHttpErrorCode(
                                response.code(),
                                apiUrl,
                                HttpRequestException(response.code())
                            )
                            sendDefaultStreamData()
                        }
                    }
                })
            }
            playerConfiguration.clientSelectedTimezone != null -> {
                // Matches on timezone only, skipping the geo and region keys; a timezone no orbit
                // lists falls back to the defaults through sendOrbit.
                val timezone = playerConfiguration.clientSelectedTimezone!!
                val currentOrbit = playerConfiguration.orbits.firstOrNull { timezone in it.timezones }
                sendOrbit(currentOrbit)
            }
            else -> {
                // Reached when the URL is null or empty, or the orbit list is empty, and no
                // timezone is pinned.
                sendDefaultStreamData()
            }
        }
    }

    /**
     * An empty URL is treated like a null one.
     */
    fun isOrbitConfigurationValid(): Boolean {
        val apiUrl = playerConfiguration.timezoneApiUrl
        val orbits = playerConfiguration.orbits
        return !apiUrl.isNullOrEmpty() && orbits.isNotEmpty()
    }

    /**
     * Orbit info is sent before the stream data, the same order the default path uses.
     */
    private fun sendCustomStreamData(orbit: Orbit) {
        val liveStreamApiDataSource = LiveStreamApiDataSourceMapper.mapFromOrbit(playerConfiguration, orbit)
        val orbitTrackingData = OrbitTrackingInfoMapper.map(orbit)
        val orbitInfo = OrbitInfoMapper.map(orbit)
        streamDataCallback.sendSelectedOrbit(orbitInfo)
        streamDataCallback.collectStreamData(liveStreamApiDataSource, orbitTrackingData)
    }

    private fun sendDefaultStreamData() {
        val liveStreamApiDataSource = LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)
        // The default path reports the configured default timezone as the orbit and sends empty
        // tracking data.
        val orbitInfo = OrbitInfo.createOrbitInfoFromTimeZone(playerConfiguration.defaultTimezone)
        val orbitTrackingData = OrbitTrackingData.createEmptyOrbitTrackingData()
        streamDataCallback.sendSelectedOrbit(orbitInfo)
        streamDataCallback.collectStreamData(liveStreamApiDataSource, orbitTrackingData)
    }

    private fun sendOrbit(orbit: Orbit?) {
        if (orbit == null) {
            sendDefaultStreamData()
        } else {
            sendCustomStreamData(orbit)
        }
    }

    /**
     * Each call may start a new request that is added to activeCalls.
     */
    fun setUpCurrentOrbit() {
        getTimezone()
    }
}
