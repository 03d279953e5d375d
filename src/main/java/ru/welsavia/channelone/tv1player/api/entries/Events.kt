/*
 * Gson model mapping event names in a JSON object to lists of strings, one nullable list per key.
 * Gson fills the properties by reflection, so the private setters keep them read-only to other
 * code while still letting parsing populate them; a key missing from the JSON leaves its list
 * null. equals and hashCode walk the same seventeen properties, so a new property must be added to
 * both, and to toString, to keep them consistent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class Events {
  /**
   * Several JSON keys differ from their property names, such as "init_end" read into initComplete,
   * so renaming a property leaves parsing unchanged but editing an annotation string changes which
   * key is read.
   */
  @SerializedName("adserror")
  var adsError: List<String>? = null
    private set
  @SerializedName("advert_click")
  var advertClick: List<String>? = null
    private set
  @SerializedName("client_ad_block_end")
  var adBlockEnd: List<String>? = null
    private set
  @SerializedName("client_ad_block_skip")
  var adBlockSkip: List<String>? = null
    private set
  @SerializedName("client_creative_end")
  var creativeEnd: List<String>? = null
    private set
  @SerializedName("ad_request_no_wrapper")
  var adRequestNoWrapper: List<String>? = null
    private set
  @SerializedName("content_end")
  var contentEnd: List<String>? = null
    private set
  @SerializedName("error")
  var error: List<String>? = null
    private set
  @SerializedName("heartbeat")
  var heartbeat: List<String>? = null
    private set
  @SerializedName("heartbeat_tns")
  var heartbeatTns: List<String>? = null
    private set
  @SerializedName("init_end")
  var initComplete: List<String>? = null
    private set
  @SerializedName("pause_end")
  var pauseEnd: List<String>? = null
    private set
  @SerializedName("client_creative_start")
  var creativeStart: List<String>? = null
    private set
  @SerializedName("client_blackout_start")
  var blackoutStart: List<String>? = null
    private set
  @SerializedName("first_play_or_ad")
  var firstPlayOrAd: List<String>? = null
    private set
  @SerializedName("stream_fail")
  var streamFail: List<String>? = null
    private set
  @SerializedName("apierror")
  var apiError: List<String>? = null
    private set

  /**
   * Lists compare element by element and in order, so null and an empty list are unequal, as are
   * the same strings in another order.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Events) return false

    if (adsError != other.adsError) return false
    if (advertClick != other.advertClick) return false
    if (adBlockEnd != other.adBlockEnd) return false
    if (adBlockSkip != other.adBlockSkip) return false
    if (creativeEnd != other.creativeEnd) return false
    if (adRequestNoWrapper != other.adRequestNoWrapper) return false
    if (contentEnd != other.contentEnd) return false
    if (error != other.error) return false
    if (heartbeat != other.heartbeat) return false
    if (heartbeatTns != other.heartbeatTns) return false
    if (initComplete != other.initComplete) return false
    if (pauseEnd != other.pauseEnd) return false
    if (creativeStart != other.creativeStart) return false
    if (blackoutStart != other.blackoutStart) return false
    if (firstPlayOrAd != other.firstPlayOrAd) return false
    if (streamFail != other.streamFail) return false
    if (apiError != other.apiError) return false

    return true
  }

  /**
   * Folds each list hash with multiplier 31 in declaration order, counting null as 0; with every
   * property null the result is 0, and with only apiError set it equals that list's own hash,
   * since apiError is added last.
   */
  override fun hashCode(): Int {
    var result = adsError?.hashCode() ?: 0
    result = 31 * result + (advertClick?.hashCode() ?: 0)
    result = 31 * result + (adBlockEnd?.hashCode() ?: 0)
    result = 31 * result + (adBlockSkip?.hashCode() ?: 0)
    result = 31 * result + (creativeEnd?.hashCode() ?: 0)
    result = 31 * result + (adRequestNoWrapper?.hashCode() ?: 0)
    result = 31 * result + (contentEnd?.hashCode() ?: 0)
    result = 31 * result + (error?.hashCode() ?: 0)
    result = 31 * result + (heartbeat?.hashCode() ?: 0)
    result = 31 * result + (heartbeatTns?.hashCode() ?: 0)
    result = 31 * result + (initComplete?.hashCode() ?: 0)
    result = 31 * result + (pauseEnd?.hashCode() ?: 0)
    result = 31 * result + (creativeStart?.hashCode() ?: 0)
    result = 31 * result + (blackoutStart?.hashCode() ?: 0)
    result = 31 * result + (firstPlayOrAd?.hashCode() ?: 0)
    result = 31 * result + (streamFail?.hashCode() ?: 0)
    result = 31 * result + (apiError?.hashCode() ?: 0)
    return result
  }

  /**
   * A null property prints as the text "null" through the string template.
   */
  override fun toString(): String {
    return "Events(adsError=$adsError, advertClick=$advertClick, adBlockEnd=$adBlockEnd, adBlockSkip=$adBlockSkip, creativeEnd=$creativeEnd, adRequestNoWrapper=$adRequestNoWrapper, contentEnd=$contentEnd, error=$error, heartbeat=$heartbeat, heartbeatTns=$heartbeatTns, initComplete=$initComplete, pauseEnd=$pauseEnd, creativeStart=$creativeStart, blackoutStart=$blackoutStart, firstPlayOrAd=$firstPlayOrAd, streamFail=$streamFail, apiError=$apiError)"
  }

}
