/*
 * Holds a roll's URL list and optional promo URL; toString indents its text twelve spaces through
 * three default four-space indents.
 */
package ru.valvoro.models

class BasicRoll(
    val urls: List<String> = listOf(),
    val promoUrl: String? = null

) {

    override fun toString(): String {
        return """
            |BasicRoll:
            |   urls : size = ${urls.size}, ${urls} 
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent().prependIndent()
    }

}
