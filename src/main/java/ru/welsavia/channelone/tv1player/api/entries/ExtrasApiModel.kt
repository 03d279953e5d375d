/*
 * Gson model pairing the "enginesOpts" object with a nullable "liveTimeOffset" integer; each stays
 * null when its key is absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class ExtrasApiModel {
  @SerializedName("enginesOpts")
  private var enginesOpts: EnginesOpts? = null
  @SerializedName("liveTimeOffset")
  private var liveTimeOffset: Int? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ExtrasApiModel) return false

    if (enginesOpts != other.enginesOpts) return false
    if (liveTimeOffset != other.liveTimeOffset) return false

    return true
  }

  override fun hashCode(): Int {
    var result = enginesOpts?.hashCode() ?: 0
    // A null offset hashes as 0 just like a real 0, yet equals still tells them apart, so the two
    // only collide.
    result = 31 * result + (liveTimeOffset?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ExtrasApiModel(enginesOpts=$enginesOpts, liveTimeOffset=$liveTimeOffset)"
  }

}
