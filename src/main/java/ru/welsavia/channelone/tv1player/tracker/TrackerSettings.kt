package ru.welsavia.channelone.tv1player.tracker

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

import ru.welsavia.channelone.tv1player.ValvoroSDK

private const val TS_SP_NAME = "tracker_sp_name"
private const val TS_KEY_USER_ID = "ts_key_user_id"

object TrackerSettings {

    private fun Context.getSharedPreferences(): SharedPreferences {
        return this.getSharedPreferences(TS_SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns null while ValvoroSDK has no instance. The first call stores a random UUID, and
     * later calls return that same id.
     */
    @JvmStatic
    fun getUserId(): String? {
        val app = ValvoroSDK.getInstance() ?: return null
        val sp = app.getSharedPreferences()

        if (!sp.contains(TS_KEY_USER_ID)) {
            sp.edit().putString(TS_KEY_USER_ID, UUID.randomUUID().toString()).apply()
        }
        return sp.getString(TS_KEY_USER_ID, "")
    }
}
