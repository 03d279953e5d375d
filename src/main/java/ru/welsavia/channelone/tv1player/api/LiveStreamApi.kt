/*
 * Three GETs, each to a full URL that the caller passes: the stream list, a live stream session,
 * and the advertising for live streaming. Each returns a Call that the caller must execute.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession

internal interface LiveStreamApi {
    @GET
    fun getStreamList(@Url url: String): Call<LiveStreamList>

    @GET
    fun getLiveStreamSession(@Url url: String): Call<LiveStreamSession>

    @GET
    fun getAdvertisingForLiveSteaming(@Url url: String): Call<AdvertStream>
}
