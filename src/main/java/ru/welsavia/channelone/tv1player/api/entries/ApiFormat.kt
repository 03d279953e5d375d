/*
 * Enum of API formats; Gson maps the strings channel_one and ctc to these values.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ApiFormat {
    @SerializedName("channel_one")
    CHANNEL_ONE,
    @SerializedName("ctc")
    CTC
}
