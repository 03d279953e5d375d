/*
 * Converts RollType to and from its constant name as a JSON string. Any exception while reading,
 * such as an unknown name, gives preroll.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

internal object RollTypeKodable : IKodable<RollType> {
    override fun readValue(reader: JsonReader) = try {
        RollType.valueOf(reader.readString())
    } catch (exc: Exception) {
        RollType.preroll
    }

    override fun writeValue(writer: JsonWriter, instance: RollType) {
        // The name written here is the form that valueOf accepts when the value is read back.
        writer.writeString(instance.name)
    }
}
