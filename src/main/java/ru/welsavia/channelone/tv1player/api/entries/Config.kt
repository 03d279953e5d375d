/*
 * Generic holder that Gson fills from the "sdk_config" key; T is the type of that parsed value.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal class Config<T> {

    @SerializedName("sdk_config")
    var config: T? = null
        private set

}
