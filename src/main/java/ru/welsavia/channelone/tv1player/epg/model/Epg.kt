package ru.welsavia.channelone.tv1player.epg.model

/**
 * A channel's programmes, with the server's time when it sent them.
 */
data class Epg(
    val timestamp: Long,
    val programs: List<Program>
) {

    companion object {
        fun emptyEpg() = Epg(0, emptyList())
    }

    /**
     * The programme on air now: its period holds the current time, start included.
     * @throws NoSuchElementException when none does
     */
    fun getCurrentProgram(): Program {
        val now = System.currentTimeMillis() / 1000
        return programs.first { now >= it.period.startTime && now < it.period.engTime }
    }
}
