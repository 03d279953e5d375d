/*
 * Pairs a BasicRoll with a limit that defaults to Int.MAX_VALUE; toString nests the roll's text
 * four spaces deeper.
 */
package ru.valvoro.models

class BasicRollDescription(
    val rollData: BasicRoll = BasicRoll(),
    val limit: Int = Int.MAX_VALUE
) {

    override fun toString(): String {
        return """
            |limit: $limit
            |rollData: 
            |${rollData}
            """.trimMargin().prependIndent()
    }
}
