/*
 * Reads an AdvPoint from a JSON object by key; point and type are required, and placeholders is
 * optional.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object AdvPointKodable : IKodable<AdvPoint> {
    override fun readValue(reader: JsonReader): AdvPoint {
        var _point: Double? = null
        var _type: RollType? = null
        // Stays null when the key is absent or null, and is passed on without a propertyAssert
        // check.
        var _placeholders: Placeholder? = null
        reader.iterateObject {
            when (it) {
                "point" -> _point = DoubleKodable.readValueOrNull(reader)
                "type" -> _type = RollTypeKodable.readValueOrNull(reader)
                "placeholders" -> _placeholders = PlaceholderKodable.readValueOrNull(reader)
                else -> reader.skipValue()

            }
        }
        // Only point and type are checked, so only they reach the !! reads below.
        propertyAssert(_point, "point", "ru.valvoro.models.AdvPoint")
        propertyAssert(_type, "type", "ru.valvoro.models.AdvPoint")

        return AdvPoint(
                point = _point!!,
                type = _type!!,
            placeholders = _placeholders
        )
    }
}
