/*
 * Parses a playlist object whose only kept field is items, read as a list of SirenPlaylistItem
 * objects; other keys are skipped.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenPlaylistKodable : IKodable<SirenPlaylist> {
    override fun readValue(reader: JsonReader): SirenPlaylist {
        var items: List<SirenPlaylistItem>? = null

        reader.iterateObject { key ->
            when (key) {
                "items" -> items = SirenPlaylistItemKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // items is required, so propertyAssert checks it before the non-null unwrap below.
        propertyAssert(items, "items", "ru.valvoro.models.SirenPlaylist")

        return SirenPlaylist(items!!)
    }
}
