/*
 * Reads the top-level response object, keeping only its "data" object, decoded through
 * SirenDataKodable, and skipping everything else.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenAdModelKodable : IKodable<SirenAdModel> {
    override fun readValue(reader: JsonReader): SirenAdModel {
        var data: SirenData? = null

        reader.iterateObject { key ->
            when (key) {
                "data" -> data = readValueOrNull(SirenDataKodable, reader)
                else -> reader.skipValue()
            }
        }

        // propertyAssert checks that data was found before the !! below relies on it.
        propertyAssert(data, "data", SirenAdModel::class.java.name)

        return SirenAdModel(data!!)
    }
}
