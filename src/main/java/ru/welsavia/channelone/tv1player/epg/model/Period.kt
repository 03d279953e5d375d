/*
 * A programme's airing interval, compared in seconds by Epg.getCurrentProgram.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Period(
        val startTime: Long,
        val engTime: Long
) {

    companion object {

        fun emptyPeriod(): Period {
            return Period(0, 0)
        }

    }

}
