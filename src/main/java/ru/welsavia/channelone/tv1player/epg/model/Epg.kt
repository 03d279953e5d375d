package ru.welsavia.channelone.tv1player.epg.model

abstract class Epg {

    companion object {

    }

    abstract val timestamp: Long
    abstract val programs: List<*>

    /**
     * Subclasses return a new instance; any argument left out keeps the current value.
     */
    abstract fun copy(
        timestamp: Long = this.timestamp,
        programs: List<*> = this.programs
    ): Epg
}
