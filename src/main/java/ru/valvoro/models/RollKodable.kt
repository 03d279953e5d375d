/*
 * Reads a roll from JSON that is either a single URL string or an object of named URLs with an
 * optional promo_url entry. Any other value gives a roll with no URLs, and no writing is done.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonEntity
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object RollKodable : IKodable<Roll> {
    // Shorter keys first, then alphabetical
    private val urlComparator: Comparator<String> =
        compareBy<String> { it.length }
            .then(naturalOrder())

    override fun readValue(reader: JsonReader) =
        when (reader.nextType()) {
            JsonEntity.STRING -> reader.readString().let { Roll(listOf(it)) }

            JsonEntity.BEGIN_OBJECT -> {
                val map = StringKodable.dictionary.readValue(reader).toMutableMap()

                val promoUrl = map["promo_url"]
                // promo_url is removed before sorting so it does not end up among the URLs.
                map.remove("promo_url")


                // Values follow their keys' order: keys "b", "aa" and "a" give the URLs in the
                // order a, b, aa.
                Roll(map.toSortedMap(urlComparator).values.toList(), promoUrl)
            }

            else -> Roll(emptyList())
        }

    override fun writeValue(writer: JsonWriter, instance: Roll) {

    }
}
