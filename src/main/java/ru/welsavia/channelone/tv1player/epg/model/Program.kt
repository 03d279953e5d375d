/*
 * One EPG entry: its identifiers, airing period, categories, episodes and whether adverts may run
 * during it.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Program(
        val epgId: String,
        val period: Period,
        val projectId: String,
        val programId: String,
        val programIdContractor: String,
        val seasonId: String,
        val seasonIdContractor: String,
        val categories: List<Category>,
        val episodes: List<Episode>,
        val isAdvertsAllowed: Boolean
) {

    companion object {

        /**
         * Placeholder entry with empty ids and lists, a zero-length period that no current time
         * falls in, and adverts allowed.
         */
        fun emptyProgram(): Program {
            return Program(
                    "",
                    Period.emptyPeriod(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    emptyList(),
                    emptyList(),
                    true
            )
        }

    }

}
