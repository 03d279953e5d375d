/*
 * Decodes one JSON object into a SirenStream, reading "protocol" and "url" as strings and skipping
 * other keys, then checking both values with propertyAssert before the object is built.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenStreamKodable : IKodable<SirenStream> {
    override fun readValue(reader: JsonReader): SirenStream {
        var protocol: String? = null
        var url: String? = null
        reader.iterateObject {
            when (it) {
                "protocol" -> protocol = StringKodable.readValueOrNull(reader)
                "url" -> url = StringKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // Both properties are required
        propertyAssert(protocol, "protocol", "ru.valvoro.models.SirenStream")
        propertyAssert(url, "url", "ru.valvoro.models.SirenStream")
        // Keys may come in any order, because values are checked only after the whole object has
        // been read, and the !! operators then unwrap them.
        return SirenStream(protocol!!, url!!)
    }
}
