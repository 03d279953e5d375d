/*
 * Gson model holding one nullable integer read from "liveTimeDelta".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

internal class Html5shaka {
  @SerializedName("liveTimeDelta")
  private var liveTimeDelta: Int? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Html5shaka) return false

    if (liveTimeDelta != other.liveTimeDelta) return false

    return true
  }

  override fun hashCode(): Int {
    // The integer serves as its own hash, so null and 0 both hash to 0 while equals keeps them
    // distinct.
    return liveTimeDelta ?: 0
  }

  override fun toString(): String {
    return "Html5shaka(liveTimeDelta=$liveTimeDelta)"
  }

}
