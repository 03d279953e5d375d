/*
 * Parses one ad item object into a SirenAdItem by keeping the string values of "item" and "type"
 * and skipping every other key, so either field may come back null.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenAdItemKodable : IKodable<SirenAdItem> {
    override fun readValue(reader: JsonReader): SirenAdItem {
        var item: String? = null
        var type: String? = null

        // Skipping unknown values keeps the reader positioned at the next key.
        reader.iterateObject { key ->
            when(key) {
                "item" -> item = readValueOrNull(StringKodable, reader)
                "type" -> type = readValueOrNull(StringKodable, reader)
                else -> reader.skipValue()
            }
        }

        return SirenAdItem(item, type)
    }
}
