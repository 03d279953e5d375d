package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/** The AdFox user id that the lpdid request answers with, null when the answer holds none. */
class Lpdid(@SerializedName("lpdid") val value: String?)
