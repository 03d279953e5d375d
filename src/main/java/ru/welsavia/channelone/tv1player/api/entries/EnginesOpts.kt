/*
 * Gson model for the "enginesOpts" JSON object; it carries only the nested Html5shaka settings,
 * and equality, hashing and text all delegate to that one value.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

internal class EnginesOpts {
  @SerializedName("html5shaka")
  private var html5shaka: Html5shaka? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EnginesOpts) return false

    if (html5shaka != other.html5shaka) return false

    return true
  }

  override fun hashCode(): Int {
    return html5shaka?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "EnginesOpts(html5shaka=$html5shaka)"
  }

}
