/*
 * Parses one playlist item object: midrolls and contentrolls both go through
 * SirenPlaylistRollKodable, streams is read as a list through SirenStreamKodable.list, and other
 * keys are skipped.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPlaylistItemKodable : IKodable<SirenPlaylistItem> {
    override fun readValue(reader: JsonReader): SirenPlaylistItem {
        var midrolls: SirenPlaylistRoll? = null
        var contentrolls: SirenPlaylistRoll? = null
        var streams: List<SirenStream>? = null

        reader.iterateObject { key ->
            when (key) {
                "midrolls" -> midrolls = SirenPlaylistRollKodable.readValueOrNull(reader)
                "contentrolls" -> contentrolls = SirenPlaylistRollKodable.readValueOrNull(reader)
                "streams" -> streams = SirenStreamKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // streams may still be null here; the SirenPlaylistItem constructor turns that into an
        // empty list, while both roll fields stay nullable.
        return SirenPlaylistItem(midrolls, contentrolls, streams)
    }
}
