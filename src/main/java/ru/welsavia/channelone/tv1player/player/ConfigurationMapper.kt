/*
 * Copies launch arguments from a Bundle into a PlayerConfiguration, with each function covering
 * one group of settings. A null bundle leaves the configuration untouched, and a key absent from
 * the bundle gets the default shown beside it.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import android.os.Bundle

import ru.welsavia.channelone.tv1player.R

object ConfigurationMapper {


    fun initDeviceType(bundle: Bundle?, playerConfiguration: PlayerConfiguration) {
        bundle?.run {
            // A missing flag counts as a non-TV device.
            val isTV = bundle.getBoolean("arg_is_tv", false)
            playerConfiguration.isTv(isTV)
        }
    }

    /**
     * Call this after any other code that sets these fields, since every one of them is
     * overwritten, with defaults when keys are missing.
     */
    fun initOptionalPlayerBehaviour(bundle: Bundle?, playerConfiguration: PlayerConfiguration) {
        bundle?.apply {
            playerConfiguration.isCloseActivityWhenNegative = bundle.getBoolean(
                            "arg_close_activity_when_negative",
                            true
                    )
            // An absent key writes null, which overwrites any earlier value; the same holds for
            // cdn_domain.
            playerConfiguration.clientSelectedTimezone = bundle.getString(
                            "arg_timezone",
                            null
                    )
            // Color.BLACK unless the caller passes a colour int.
            playerConfiguration.backgroundColor = bundle.getInt("arg_background_color", Color.BLACK)
            playerConfiguration.cdnDomain = bundle.getString("cdn_domain", null)
            playerConfiguration.isLogoVisible = bundle.getBoolean("is_logo_visible", true)
            playerConfiguration.isProgressBarVisible = bundle.getBoolean(
                            "is_progress_bar_visible",
                            true
                    )
            playerConfiguration.isPlayAfterInit = bundle.getBoolean("is_play_after_init", true)
            playerConfiguration.isPlayingInBackground = bundle.getBoolean(
                            "is_playing_in_background",
                            false
                    )
        }
    }

    fun initPlayerControls(bundle: Bundle?, playerConfiguration: PlayerConfiguration) {
        bundle?.apply {
            // Callers can supply their own controls layout resource; otherwise the library's live
            // stream controls layout is used.
            playerConfiguration.resLiveStreamControls = bundle.getInt(
                            "arg_res_live_stream_controls",
                            R.layout.layout_live_stream_controls
                    )
        }
    }
}
