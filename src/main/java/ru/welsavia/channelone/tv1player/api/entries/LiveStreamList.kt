/*
 * Gson model of a live stream listing: country, geo and timezone strings, per-format lists of
 * strings, an array of Item entries and three integer offsets in seconds. equals, hashCode and
 * toString cover all twelve fields, including private ones with no getter, so two lists differing
 * only in those still compare unequal.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class LiveStreamList {
  @SerializedName("timezone")
  private var timeZone: String? = null
  @SerializedName("country")
  var country: String? = null
    private set
  @SerializedName("geo")
  var geo: String? = null
    private set
  var items: Array<Item>? = null
    private set
  @SerializedName("hls")
  var hls: List<String>? = null
    private set
  @SerializedName("mpd")
  var mpd: List<String>? = null
    private set
  @SerializedName("mpdp")
  var mpdp: List<String>? = null
    private set
  @SerializedName("m3u8p")
  private var m3u8p: List<String>? = null
  @SerializedName("hds")
  private var hds: List<String>? = null
  @SerializedName("hls_airtime_minus_streamtime_sec")
  var hlsTimeStampDelta: Int? = null
    private set
  @SerializedName("dash_airtime_minus_streamtime_sec")
  var dashTimeStampDelta: Int? = null
    private set
  @SerializedName("target_client_timezone_sec")
  var clientTimezoneDelta: Int? = null
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LiveStreamList) return false

    if (timeZone != other.timeZone) return false
    if (country != other.country) return false
    if (geo != other.geo) return false
    // Arrays use identity in ==, so contentEquals compares the Item elements pairwise through
    // Item.equals; two null arrays count as equal.
    if (!(items contentEquals other.items)) return false
    if (hls != other.hls) return false
    if (mpd != other.mpd) return false
    if (mpdp != other.mpdp) return false
    if (m3u8p != other.m3u8p) return false
    if (hds != other.hds) return false
    if (hlsTimeStampDelta != other.hlsTimeStampDelta) return false
    if (dashTimeStampDelta != other.dashTimeStampDelta) return false
    if (clientTimezoneDelta != other.clientTimezoneDelta) return false

    return true
  }

  override fun hashCode(): Int {
    var result = timeZone?.hashCode() ?: 0
    result = 31 * result + (country?.hashCode() ?: 0)
    result = 31 * result + (geo?.hashCode() ?: 0)
    // contentHashCode matches contentEquals; a null array contributes 0.
    result = 31 * result + (items?.contentHashCode() ?: 0)
    result = 31 * result + (hls?.hashCode() ?: 0)
    result = 31 * result + (mpd?.hashCode() ?: 0)
    result = 31 * result + (mpdp?.hashCode() ?: 0)
    result = 31 * result + (m3u8p?.hashCode() ?: 0)
    result = 31 * result + (hds?.hashCode() ?: 0)
    result = 31 * result + (hlsTimeStampDelta ?: 0)
    result = 31 * result + (dashTimeStampDelta ?: 0)
    result = 31 * result + (clientTimezoneDelta ?: 0)
    return result
  }

  override fun toString(): String {
    return "LiveStreamList(timeZone=$timeZone, country=$country, geo=$geo, items=${items?.contentToString()}, hls=$hls, mpd=$mpd, mpdp=$mpdp, m3u8p=$m3u8p, hds=$hds, hlsTimeStampDelta=$hlsTimeStampDelta, dashTimeStampDelta=$dashTimeStampDelta, clientTimezoneDelta=$clientTimezoneDelta)"
  }

}
