/*
 * Describes one restriction window from beginTs to endTs, with allowed and forbidden country and
 * geo lists and a broadcasting flag.
 */
package ru.welsavia.channelone.tv1player.player.model

data class Restriction(
    val beginTs: Long = 0,
    val endTs: Long = 0,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean = false
) {

    companion object {
        /**
         * Builds a single placeholder Restriction with zero timestamps, new empty lists and
         * broadcasting disallowed.
         */
        fun createEmptyRestrictionList() = Restriction(
            beginTs = 0,
            endTs = 0,
            allowedCountries = ArrayList<String>(),
            allowedGeo = ArrayList<String>(),
            forbiddenCountries = ArrayList<String>(),
            forbiddenGeo = ArrayList<String>(),
            broadcastingAllowed = false
        )
    }
}
