/*
 * Gson model of one stream entry whose JSON keys are MIME-like type names such as
 * "video/x-hls-live", each mapped to a nullable string.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class Item {
  @SerializedName("video/x-mpdp-live")
  var mpdp: String? = null
    private set
  @SerializedName("video/x-hls-live")
  var hls: String? = null
    private set
  @SerializedName("video/x-mpd-live")
  var mpd: String? = null
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Item) return false

    // Compared in the order hls, mpd, mpdp, which hashCode and toString follow even though the
    // declaration order differs.
    if (hls != other.hls) return false
    if (mpd != other.mpd) return false
    if (mpdp != other.mpdp) return false

    return true
  }

  override fun hashCode(): Int {
    var result = hls?.hashCode() ?: 0
    result = 31 * result + (mpd?.hashCode() ?: 0)
    result = 31 * result + (mpdp?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Item(hls=$hls, mpd=$mpd, mpdp=$mpdp)"
  }

}
