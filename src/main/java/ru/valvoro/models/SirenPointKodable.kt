/*
 * Decodes one JSON object into a SirenPoint, reading "point" as a Double and "placeholders"
 * through PlaceholderKodable while skipping any other key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPointKodable : IKodable<SirenPoint> {
    override fun readValue(reader: JsonReader): SirenPoint {
        var point: Double? = null
        var placeholders: Placeholder? = null
        reader.iterateObject {
            when (it) {
                "point" -> point = DoubleKodable.readValueOrNull(reader)
                "placeholders" -> placeholders = PlaceholderKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // A missing key leaves its field null, and nothing here checks either value before
        // building the SirenPoint.
        return SirenPoint(point, placeholders)
    }
}
