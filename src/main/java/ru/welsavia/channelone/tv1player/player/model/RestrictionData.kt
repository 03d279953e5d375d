/*
 * Pairs a list of restrictions with the timestamp they are checked against.
 */
package ru.welsavia.channelone.tv1player.player.model

import kotlin.collections.emptyList

data class RestrictionData(
    val restrictions: List<Restriction>,
    val currentTimestamp: Long,
) {

    /**
     * An empty list with a real timestamp such as 0 gives false. Only the -1 marker from
     * createEmptyRestrictionData counts as empty.
     */
    fun isEmptyRestriction() = restrictions.isEmpty() && currentTimestamp == -1L

    companion object {
        fun createEmptyRestrictionData(): RestrictionData {
            return RestrictionData(
                restrictions = emptyList(),
                currentTimestamp = -1
            )
        }
    }
}
