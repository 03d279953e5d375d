/*
 * Reads an ad configuration object whose six roll keys each hold a roll decoded through
 * SirenAdRollKodable, then builds a SirenAd from them; an absent roll key leaves that roll null.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenAdKodable : IKodable<SirenAd> {
    override fun readValue(reader: JsonReader): SirenAd {
        var preRoll: SirenAdRoll? = null
        var pauseRoll: SirenAdRoll? = null
        var postRoll: SirenAdRoll? = null
        var midRoll: SirenAdRoll? = null
        var prePauseRoll: SirenAdRoll? = null
        var contentRoll: SirenAdRoll? = null

        // A repeated key overwrites the earlier value, so the last occurrence wins, and any
        // unlisted key is skipped to keep the reader in step.
        reader.iterateObject { key ->
            when(key) {
                "pre_roll" -> preRoll = readValueOrNull(SirenAdRollKodable, reader)
                "pause_roll" -> pauseRoll = readValueOrNull(SirenAdRollKodable, reader)
                "post_roll" -> postRoll = readValueOrNull(SirenAdRollKodable, reader)
                "mid_roll" -> midRoll = readValueOrNull(SirenAdRollKodable, reader)
                "pre_pause_roll" -> prePauseRoll = readValueOrNull(SirenAdRollKodable, reader)
                "content_roll" -> contentRoll = readValueOrNull(SirenAdRollKodable, reader)
                else -> reader.skipValue()
            }
        }

        // The arguments are positional and all share one type, so reordering them would silently
        // swap rolls.
        return SirenAd(preRoll, pauseRoll, postRoll, midRoll, prePauseRoll, contentRoll)
    }
}
