/*
 * Groups pointed rolls with a limit that defaults to Int.MAX_VALUE; toString lists one roll per
 * line.
 */
package ru.valvoro.models

class PointedRollDescription(
    val rollData: List<PointedRoll> = emptyList(),
    val limit: Int = Int.MAX_VALUE
) {
    override fun toString(): String {
        return """
            |limit: $limit
            |size: ${rollData.size}, rollData: 
            |${rollData.joinToString(separator = "\n")}
            """.trimMargin().prependIndent()
    }
}
