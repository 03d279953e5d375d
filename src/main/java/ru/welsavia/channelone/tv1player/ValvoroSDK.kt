/*
 * Keeps the Application passed to init and runs one-time setup with it. The setup sets the logger
 * tag from the app_name string and turns logging off. It then asks the advertising-ID and
 * MAC-address helpers to prepare their values.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

object ValvoroSDK {

    @JvmField
    var instance: Application? = null

    fun getInstance(): Application? = instance

    fun init(applicationContext: Application) {
        // Set before the setup calls, so getInstance is non-null while they run.
        instance = applicationContext

        initLoggi(applicationContext)
        setUpAdvValue(applicationContext)
        setUpMacValue()
    }

    fun initLoggi(application: Application) {
        Loggi.setTag(application.getString(R.string.app_name))
        Loggi.setIsEnabled(false)
    }


    fun setUpAdvValue(application: Application) {
        AdvertisingIdHelper.getInstance().setupAdvertisingString(application.applicationContext)
    }

    fun setUpMacValue() {
        MacAddressHelper.getInstance().setupMacAddressString()
    }
}
