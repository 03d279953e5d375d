package ru.welsavia.channelone.tv1player.util

import android.content.Context
import android.net.ConnectivityManager
import ru.welsavia.channelone.tv1player.ValvoroSDK

object ConnectionCheckUtils {

    /**
     * The kind of the active network, as the statistics report it: "wifi", "mobile" or "other",
     * or "none" without one or while the SDK has no instance.
     */
    @JvmStatic
    fun checkConnection(): String {
        val connectivity = ValvoroSDK.getInstance()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return when (connectivity?.activeNetworkInfo?.type) {
            null -> "none"
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> "other"
        }
    }
}
