/*
 * Converts parsed Siren data into a DomainAdModel, turning four rolls into basic descriptions and
 * pairing the mid and content rolls with the first playlist item's points, giving one pointed roll
 * per point.
 */
package ru.valvoro.models

class SirenAdModel(
    val data: SirenData,
) {
    /**
     * A null roll gives no URLs, no promo URL and a limit of Int.MAX_VALUE.
     */
    private fun buildBasicRoll(roll: SirenAdRoll?): BasicRollDescription = BasicRollDescription(
        roll = BasicRoll(
            items = roll?.items?.mapNotNull { it.item } ?: emptyList(),
            promoUrl = roll?.items?.firstOrNull { it.type == "promo" }?.item
        ),
        limit = roll?.params?.limiter ?: Int.MAX_VALUE
    )

    private fun buildPointedRoll(roll: SirenAdRoll?, playlistRoll: SirenPlaylistRoll?): PointedRollDescription =
        PointedRollDescription(
            rollData = playlistRoll?.points?.map {
                // Each point repeats the same URL list and promo URL, and a missing point time
                // becomes 0.0.
                PointedRoll(
                    urls = roll?.items?.mapNotNull { it.item } ?: emptyList(),
                    promoUrl = roll?.items?.firstOrNull { it.type == "promo" }?.item,
                    point = it.point ?: 0.0,
                    placeholders = it.placeholders?.map ?: emptyMap()
                )
            } ?: emptyList(),
            limit = roll?.params?.limiter ?: Int.MAX_VALUE
        )

    fun toDomainModel(): DomainAdModel {
        val ad = data.config.ad
        // An empty playlist makes this null, so the pointed roll gets an empty rollData.
        val midPl = data.playlist.items.firstOrNull()
        val contentPl = data.playlist.items.firstOrNull()

        return DomainAdModel(
            preRoll = buildBasicRoll(ad?.preRoll),
            pauseRoll = buildBasicRoll(ad?.pauseRoll),
            postRoll = buildBasicRoll(ad?.postRoll),
            prePauseRoll = buildBasicRoll(ad?.prePauseRoll),
            midRoll = buildPointedRoll(ad?.midRoll, midPl?.midrolls),
            contentRoll = buildPointedRoll(ad?.contentRoll, contentPl?.contentrolls)
        )
    }
}
