/*
 * Gson model holding a session string read from the JSON key "s".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class LiveStreamSession {
  @SerializedName("s")
  var session: String? = null
    private set
}
