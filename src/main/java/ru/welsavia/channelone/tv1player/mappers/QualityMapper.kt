/*
 * Maps an ExoPlayer Format to a Quality tier by its bitrate.
 */
package ru.welsavia.channelone.tv1player.mappers

import com.google.android.exoplayer2.Format

import ru.welsavia.channelone.tv1player.entities.Quality

fun Format.toQuality(): Quality {
    val resulutionRating = bitrate
    return when {
        resulutionRating <= 614400 -> Quality.Low(height, width, resulutionRating)
        // For example 700000 is Middle, and 1228801 or above is High.
        resulutionRating in 614401..1228800 -> Quality.Middle(height, width, resulutionRating)
        else -> Quality.High(height, width, resulutionRating)
    }
}
