/*
 * Parses the top-level ad JSON object into an HssAdModel, reading five known keys with their own
 * Kodable readers and skipping any other value so iteration continues at the next key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object HssAdModelKodable : IKodable<HssAdModel> {

    override fun readValue(reader: JsonReader): HssAdModel {

        var adFoxParams: AdfoxParams? = null
        var midrolls: Midrolls? = null
        var advertisement: Advertisement? = null
        var advPoints: List<AdvPoint>? = null
        var points: String? = null

        reader.iterateObject { key ->

            when (key) {
                "midrolls" -> midrolls = readValueOrNull(MidrollsKodable, reader)
                "adv_points" -> advPoints = readValueOrNull(AdvPointKodable.list, reader)
                "points" -> points = readValueOrNull(StringKodable, reader)
                "adfox_params" -> adFoxParams = readValueOrNull(AdfoxParamsKodable, reader)
                "advertisement" -> advertisement = readValueOrNull(AdvertisementKodable, reader)
                else -> reader.skipValue()
            }
        }

        return HssAdModel(
            adFoxParams = adFoxParams,
            midrolls = midrolls,
            advertisement = advertisement,
            points = points,
            advPoints = advPoints
        )
    }
}
