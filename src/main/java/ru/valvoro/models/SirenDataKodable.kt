/*
 * Parses the top-level SirenData object, passing config and playlist to their own readers and
 * skipping unknown keys; unlike the other readers here, both fields are required.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenDataKodable : IKodable<SirenData> {
    override fun readValue(reader: JsonReader): SirenData {
        var config: SirenConfig? = null
        var playlist: SirenPlaylist? = null

        reader.iterateObject { key ->
            when (key) {
                "config" -> config = SirenConfigKodable.readValueOrNull(reader)
                "playlist" -> playlist = SirenPlaylistKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Each required field is checked by propertyAssert, with its name and owning class, before
        // the non-null unwrap below.
        propertyAssert(config, "config", "ru.valvoro.models.SirenData")
        propertyAssert(playlist, "playlist", "ru.valvoro.models.SirenData")

        return SirenData(config!!, playlist!!)
    }
}
