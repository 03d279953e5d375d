package ru.valvoro.models

class DomainAdModel(
    val preRoll: BasicRollDescription,
    val pauseRoll: BasicRollDescription,
    val postRoll: BasicRollDescription,
    val prePauseRoll: BasicRollDescription,

    val midRoll: PointedRollDescription,
    val contentRoll: PointedRollDescription

) {

    /**
     * Each child's toString already indents its own text, so trimMargin here only strips the
     * margin of this outer template.
     */
    override fun toString(): String {
        return """
            |DomainAdModel:
            |preRoll:
            |$preRoll
            |pauseRoll:
            |$pauseRoll
            |postRoll:
            |$postRoll
            |prePauseRoll:
            |$prePauseRoll
            |midRoll:
            |$midRoll
            |contentRoll:
            |$contentRoll
        """.trimMargin()
    }
}
