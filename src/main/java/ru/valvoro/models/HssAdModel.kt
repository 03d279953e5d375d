/*
 * Holds the parsed ad response and turns it into a DomainAdModel. Plain rolls keep only their URLs
 * and promo. Mid and content rolls get one entry per advertising point of their type, and all
 * entries share the roll's URLs.
 */
package ru.valvoro.models

class HssAdModel(
    var adFoxParams: AdfoxParams?,
    var midrolls: Midrolls?,
    var advertisement: Advertisement?,
    var points: String?,
    var advPoints: List<AdvPoint>?
) {

    /**
     * A null roll, including one from a null advertisement, yields empty URLs, no promo and the
     * default Int.MAX_VALUE limit.
     */
    private fun Roll?.toBasicRollDescription(): BasicRollDescription {

        val urls = this?.urls ?: emptyList()
        val promoUrl = this?.promo

        val basicRoll = BasicRoll(urls, promoUrl)
        return BasicRollDescription(rollData = basicRoll)
    }

    /**
     * Reads advPoints of this HssAdModel, not of the roll. If advPoints is null or has no point of
     * rollType, the result is empty even when the roll has URLs; for example, points typed
     * midroll, contentroll, midroll give mid rolls two entries.
     */
    private fun Roll?.toPointedRollDescription(rollType: RollType, limit: Int): PointedRollDescription {

        val urls = this?.urls ?: emptyList()
        val promoUrl = this?.promo

        // one pointed roll per advertising point of the requested type
        val pointedRolls = advPoints?.filter { it.type == rollType }?.map { point ->
            PointedRoll(
                urls = urls,
                promoUrl = promoUrl,
                position = point.point,
                variables = point.placeholders?.map ?: emptyMap()
            )
        } ?: emptyList()

        return PointedRollDescription(pointedRolls = pointedRolls, limit = limit)
    }

    fun toDomainModel(): DomainAdModel {

        val preRoll = advertisement?.preRoll.toBasicRollDescription()
        val pausedRoll = advertisement?.pauseRoll.toBasicRollDescription()
        val postRoll = advertisement?.postRoll.toBasicRollDescription()
        val prePauseRoll = advertisement?.prePauseRoll.toBasicRollDescription()

        // When midrolls or its maxMidrolls is null, the limit falls back to Int.MAX_VALUE; content
        // rolls always get that value.
        val midRoll = advertisement?.midRoll.toPointedRollDescription(
            rollType = RollType.midroll,
            limit = midrolls?.maxMidrolls ?: Int.MAX_VALUE
        )
        val contentRoll = advertisement?.contentRoll.toPointedRollDescription(
            rollType = RollType.contentroll,
            limit = Int.MAX_VALUE
        )

        return DomainAdModel(
            preRoll = preRoll,
            pauseRoll = pausedRoll,
            postRoll = postRoll,
            prePauseRoll = prePauseRoll,
            midRoll = midRoll,
            contentRoll = contentRoll
        )

    }
}
