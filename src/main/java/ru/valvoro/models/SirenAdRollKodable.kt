/*
 * Reads one ad roll object, keeping its "params" object and its "items" array of SirenAdItem
 * entries and skipping other keys.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenAdRollKodable : IKodable<SirenAdRoll> {
    override fun readValue(reader: JsonReader): SirenAdRoll {
        var params: SirenAdRollParams? = null
        var items: List<SirenAdItem>? = null

        reader.iterateObject { key ->
            when(key) {
                "params" -> params = readValueOrNull(SirenAdRollParamsKodable, reader)
                "items" -> items = readValueOrNull(SirenAdItemKodable.list, reader)
                else -> reader.skipValue()
            }
        }

        // Both fields are checked here, so a roll lacking either one is not built, while an empty
        // items array still passes.
        propertyAssert(params, "params", SirenAdRoll::class.java.name)
        propertyAssert(items, "items", SirenAdRoll::class.java.name)

        return SirenAdRoll(params!!, items!!)
    }
}
