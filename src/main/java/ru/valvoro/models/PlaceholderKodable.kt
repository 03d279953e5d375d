/*
 * Reads a flat JSON object into a Placeholder backed by a string map. String and number values are
 * kept as text, and values of any other type are skipped and left out of the map.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonEntity
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object PlaceholderKodable : IKodable<Placeholder> {
    override fun readValue(reader: JsonReader) = mutableMapOf<String, String>().let { map ->
        reader.iterateObject { key ->
            when (reader.nextType()) {
                JsonEntity.STRING -> map[key] = reader.readString()
                // A number is stored as its toString text so it can be substituted into URLs like
                // a string.
                JsonEntity.NUMBER -> map[key] = reader.readNumber().toString()
                else -> reader.skipValue()
            }
        }

        Placeholder(map)
    }

    override fun writeValue(writer: JsonWriter, instance: Placeholder) {

    }
}
