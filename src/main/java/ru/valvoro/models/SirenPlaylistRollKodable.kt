/*
 * Parses a roll object into SirenPlaylistRoll, reading points as a list through
 * SirenPointKodable.list and skipping other keys.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPlaylistRollKodable : IKodable<SirenPlaylistRoll> {
    override fun readValue(reader: JsonReader): SirenPlaylistRoll {
        var points: List<SirenPoint>? = null

        reader.iterateObject { key ->
            when (key) {
                "points" -> points = SirenPointKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // points is optional and is passed on as null when the key is absent.
        return SirenPlaylistRoll(points)
    }
}
