package ru.valvoro.models

class PointedRoll(
    private val urls: List<String> = emptyList(),
    val promoUrl: String? = null,
    val point: Double = 0.0,
    private val placeholders: Map<String, String> = emptyMap()
) {

    /**
     * Computed once, on first access, from urls and placeholders.
     */
    val preparedUrls by lazy {
        urls.map { source ->
            var str = source

            placeholders.forEach { (key, value) ->
                str = str.replace("\$\$\$$key\$\$\$", value, true)
            }

            str
        }
    }

    override fun toString(): String {
        return """
            |PointedRoll:
            |   point: $point
            |   placeholders: $placeholders, 
            |   urls : size = ${urls.size}, $urls,
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
    }
}
