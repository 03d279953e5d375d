/*
 * Parses a JSON object into SirenConfig by handing the ad field to SirenAdKodable and skipping all
 * other keys; ad stays null when its key is absent.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenConfigKodable : IKodable<SirenConfig> {
    override fun readValue(reader: JsonReader): SirenConfig {
        var ad: SirenAd? = null

        reader.iterateObject { key ->
            when (key) {
                "ad" -> ad = SirenAdKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return SirenConfig(ad)
    }
}
