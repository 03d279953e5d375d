/*
 * Gson-mapped settings with a receiver id, a namespace, and a start command that holds a config
 * URL and an action; @Keep on each nested class keeps it from being removed by code shrinking.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CafSender {

    @SerializedName("receiver_id")
    var receiverId: String? = null
        private set

    @SerializedName("receiver_namespace")
    var receiverNamespace: String? = null
        private set

    @SerializedName("commands")
    var commands: Commands? = null
        private set

    @Keep
    class Commands {

        @SerializedName("start")
        var start: Start? = null
            private set

        @Keep
        class Start {

            /**
             * Parsed from the JSON, but private with no getter, so callers cannot read it.
             */
            @SerializedName("uid")
            private var uid: String? = null

            @SerializedName("receiver_config_url")
            var receiverConfigUrl: String? = null
                private set

            @SerializedName("action")
            var action: String? = null
                private set
        }
    }

}
