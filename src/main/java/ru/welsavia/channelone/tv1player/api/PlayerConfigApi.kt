/*
 * Fetches the remote player config from a full URL the caller gives; the RemoteConfig comes
 * wrapped twice, in Config and then JsonRpcResult.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.entries.Config
import ru.welsavia.channelone.tv1player.api.entries.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig

internal interface PlayerConfigApi {
    /** The remote config: {"result": {"sdk_config": {…}}}. */
    @GET
    fun getRemoteConfig(@Url url: String): Call<JsonRpcResult<Config<RemoteConfig>>>
}
