/*
 * Labels a quality by its bitrate and stores or restores the default quality in preferences under
 * one key, falling back to the automatic quality when nothing is saved or reading fails.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.NonNull;

import com.github.pwittchen.prefser.library.Prefser;

import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.entities.Quality;

public class QualitySettingHelper {

    /**
     * Compared directly with Quality.getBitrate(): these are 614400 and 1228800.
     */
    public static final int LOW_QUALITY_BITRATE = 600 * 1024;
    public static final int HIGH_QUALITY_BITRATE = 1200 * 1024;

    @NonNull
    public static Quality getAutoQuality() {
        return new Quality("Автоматически", 0, 0, -1L, true);
    }

    /**
     * Bitrate up to 614400 is labelled low, up to 1228800 medium, and anything higher, or a null
     * quality, high; for example 1,000,000 gives medium.
     */
    public static String getSelectedQualityDescription(Quality quality) {
        String qualityDescriptionMessage = "высокое";
        if (quality != null) {
            if (quality.getBitrate() <= LOW_QUALITY_BITRATE) {
                qualityDescriptionMessage = "низкое";
            } else if (quality.getBitrate() > LOW_QUALITY_BITRATE
                    && quality.getBitrate() <= HIGH_QUALITY_BITRATE) {
                qualityDescriptionMessage = "среднее";
            }
        }

        return qualityDescriptionMessage;
    }

    public static Quality getSavedQuality() {
        try {
            Prefser prefser = new Prefser(ValvoroTVPlayerApplication.getInstance());
            return prefser.get("player_quality_default", Quality.class, getAutoQuality());
        } catch (Exception e) {
            return getAutoQuality();
        }
    }

    public static void saveDefaultQualityPreset(Quality quality) {
        try {
            Prefser prefser = new Prefser(ValvoroTVPlayerApplication.getInstance());
            // Write errors are swallowed, so callers get no signal that the save failed.
            prefser.put("player_quality_default", quality);
        } catch (Exception e) {
        }
    }
}
