/*
 * Wraps a session string that Gson reads from key "s"; it is null by default.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class LiveStreamSession(@SerializedName("s") val session: String? = null)
