package ru.welsavia.channelone.tv1player.player

/**
 * Watches the restrictions schedule while started.
 */
interface RestrictionResolverApi {
    fun startObserveRestrictions()
    fun stopObserveRestrictions()
}
