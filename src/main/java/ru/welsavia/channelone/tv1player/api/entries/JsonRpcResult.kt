/*
 * Gson wrapper exposing a JSON-RPC response's "result" member as nullable T.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

internal class JsonRpcResult<T> {
  @SerializedName("result")
  var result: T? = null
    private set
}
