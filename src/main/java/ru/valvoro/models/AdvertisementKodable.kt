/*
 * Parses a JSON object into an Advertisement by walking its keys once and reading each recognised
 * roll with RollKodable, then building the result from the collected values.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object AdvertisementKodable : IKodable<Advertisement> {

    override fun readValue(reader: JsonReader): Advertisement {

        // Each roll stays null when its key is absent or its value reads as null, and a repeated
        // key keeps the last value read.
        var midRoll: Roll? = null
        var preRoll: Roll? = null
        var pauseRoll: Roll? = null
        var contentRoll: Roll? = null
        var prePauseRoll: Roll? = null
        var postRoll: Roll? = null

        reader.iterateObject { key ->

            when (key) {
                "mid_roll" -> midRoll = readValueOrNull(RollKodable, reader)
                "pre_roll" -> preRoll = readValueOrNull(RollKodable, reader)
                "pause_roll" -> pauseRoll = readValueOrNull(RollKodable, reader)
                "content_roll" -> contentRoll = readValueOrNull(RollKodable, reader)
                "pre_pause_roll" -> prePauseRoll = readValueOrNull(RollKodable, reader)
                "post_roll" -> postRoll = readValueOrNull(RollKodable, reader)
                else -> reader.skipValue()
            }
        }

        // Arguments are positional, so this order must follow the Advertisement constructor's
        // parameters, which differs from the order the keys are handled above.
        return Advertisement(
            preRoll,
            pauseRoll,
            postRoll,
            midRoll,
            prePauseRoll,
            contentRoll
        )
    }
}
