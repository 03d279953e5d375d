/*
 * Reads a JSON object into a Midrolls by storing six known keys in nullable locals and skipping
 * every other key. Any key missing from the input stays null, and all six values go to the
 * Midrolls constructor by position.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object MidrollsKodable : IKodable<Midrolls> {
    override fun readValue(reader: JsonReader): Midrolls {
        var startTime: Double? = null
        var maxMidrolls: Int? = null
        var freqTime: Double? = null
        var freqPoints: Double? = null
        var skipAdv: Double? = null
        var points: List<Double>? = null


        // Keys may come in any order; if a key repeats, the later value overwrites the earlier
        // one.
        reader.iterateObject { key ->
            when (key) {
                "start_time" -> {
                    startTime = DoubleKodable.readValueOrNull(reader)
                }
                "freq_time" -> {
                    freqTime = DoubleKodable.readValueOrNull(reader)
                }
                "freq_points" -> {
                    freqPoints = DoubleKodable.readValueOrNull(reader)
                }
                "max_midrolls" -> {
                    maxMidrolls = IntKodable.readValueOrNull(reader)
                }
                "skip_adv" -> {
                    skipAdv = DoubleKodable.readValueOrNull(reader)
                }
                "points" -> {
                   // Here the value is a JSON array of numbers rather than a single number.
                   points = DoubleKodable.list.readValueOrNull(reader)
                }
                else -> {
                    // Unknown values must be consumed so that the reader is positioned at the next
                    // key.
                    reader.skipValue()
                }
            }
        }

        // Argument order must match the constructor: start time, max count, frequency time,
        // frequency points, skip, points.
        return Midrolls(
            startTime, maxMidrolls, freqTime,
            freqPoints, skipAdv, points
        )
    }
}
