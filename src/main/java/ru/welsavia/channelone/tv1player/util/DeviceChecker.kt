package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ValvoroSDK

object DeviceChecker {

    /**
     * Read once when the object is first used. If the SDK instance is missing then, this and isTv
     * stay false for the process.
     */
    @JvmStatic
    val isTablet: Boolean = ValvoroSDK.getInstance()?.resources?.getBoolean(R.bool.is_tablet) == true
    // a device without a touchscreen is treated as a TV
    private val isTv =
        ValvoroSDK.getInstance()?.packageManager?.hasSystemFeature("android.hardware.touchscreen") == false

    fun isTv(): Boolean {
        return isTv
    }
}
