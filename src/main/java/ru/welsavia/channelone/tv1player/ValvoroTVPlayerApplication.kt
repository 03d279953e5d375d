package ru.welsavia.channelone.tv1player

import androidx.multidex.MultiDexApplication

/**
 * [MultiDexApplication] implementation of default Application that initializes [ValvoroSDK]
 */
open class ValvoroTVPlayerApplication : MultiDexApplication() {
    /**
     * Subclasses overriding onCreate must call super to keep the SDK initialised.
     */
    override fun onCreate() {
        super.onCreate()
        ValvoroSDK.init(this)
    }
}
