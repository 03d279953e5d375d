package ru.welsavia.channelone.tv1player.player

/**
 * The player as the restrictions resolver drives it: the replacement stream while a restriction
 * is in force, the main video after it.
 */
interface RestrictionsListener {
    fun getPlayerState(): VideoPlayer.State
    fun startRestriction()
    fun startMainVideo()
}
