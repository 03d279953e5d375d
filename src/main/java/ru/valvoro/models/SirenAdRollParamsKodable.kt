/*
 * Parses a JSON object into SirenAdRollParams, keeping only the type string and the limiter
 * integer. Both stay null when their key is absent, and other keys are skipped.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable

object SirenAdRollParamsKodable : IKodable<SirenAdRollParams> {
    override fun readValue(reader: JsonReader): SirenAdRollParams {
        var type: String? = null
        var limiter: Int? = null

        // A repeated key overwrites the earlier value, since each match is a plain assignment.
        reader.iterateObject { key ->
            when (key) {
                "type" -> type = StringKodable.readValueOrNull(reader)
                "limiter" -> limiter = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return SirenAdRollParams(type, limiter)
    }
}
