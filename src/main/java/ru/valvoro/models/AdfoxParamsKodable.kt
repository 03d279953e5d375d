/*
 * Reads an AdfoxParams from a JSON object by key, skipping unknown keys and requiring all three
 * PUID values.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object AdfoxParamsKodable : IKodable<AdfoxParams> {
    override fun readValue(reader: JsonReader): AdfoxParams {
        // Null marks a key not yet read; a repeated key overwrites the earlier value.
        var _puid1: Int? = null
        var _puid2: String? = null
        var _puid3: Int? = null
        // Unknown keys are skipped so the reader moves on to the next key.
        reader.iterateObject {
            when (it) {
                "PUID1" -> _puid1 = IntKodable.readValueOrNull(reader)
                "PUID2" -> _puid2 = StringKodable.readValueOrNull(reader)
                "PUID3" -> _puid3 = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()

            }
        }
        // A missing key or a JSON null leaves its variable null here, and propertyAssert receives
        // it with the key and class name before the !! reads below.
        propertyAssert(_puid1, "PUID1", "ru.valvoro.models.AdfoxParams")
        propertyAssert(_puid2, "PUID2", "ru.valvoro.models.AdfoxParams")
        propertyAssert(_puid3, "PUID3", "ru.valvoro.models.AdfoxParams")

        return AdfoxParams(
                PUID1 = _puid1!!,
                PUID2 = _puid2!!,
                PUID3 = _puid3!!
        )
    }
}
