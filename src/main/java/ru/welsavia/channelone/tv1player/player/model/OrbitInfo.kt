/*
 * Holds untyped lists of time zones, region ISO codes and geo name ids.
 */
package ru.welsavia.channelone.tv1player.player.model

data class OrbitInfo(
    val timezones: List<*>,
    val regionIsoCode: List<*>,
    val geoNameIds: List<*>
) {

    companion object {
        /**
         * A null time zone yields an empty timezones list; the other two lists are always empty.
         */
        fun createOrbitInfoFromTimeZone(timeZone: String?): OrbitInfo {
            return OrbitInfo(
                listOfNotNull(timeZone),
                emptyList<Any>(),
                emptyList<Any>()
            )
        }
    }
}
