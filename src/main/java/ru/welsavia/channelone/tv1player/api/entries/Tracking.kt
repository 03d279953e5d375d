/*
 * Gson-bound tracking settings: optional events and two non-nullable heartbeat periods, given in
 * seconds per their JSON keys.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class Tracking(
    @SerializedName("events")
    val events: Events?,
    @SerializedName("heartbeat_period_sec")
    val heartbeatPeriodSec: Int,
    @SerializedName("heartbeat_tns_period_sec")
    val heartbeatTnsPeriodSec: Int
)
