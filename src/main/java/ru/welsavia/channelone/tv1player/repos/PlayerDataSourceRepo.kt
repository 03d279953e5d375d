/*
 * Holds one PlayerDataSource for the whole process; setPlayerDataSource must run first, or
 * getInstance and isNeedTryShowPauseRoll throw IllegalStateException.
 */
package ru.welsavia.channelone.tv1player.repos

import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource

object PlayerDataSourceRepo {

    private var playerDataSource: PlayerDataSource? = null

    fun getInstance(): PlayerDataSource {
        return playerDataSource ?: error("PlayerDataSource not initialized")
    }

    fun setPlayerDataSource(playerDataSource: PlayerDataSource) {
        this.playerDataSource = playerDataSource
    }

    /**
     * True only when pause rolls are configured, a positive show time was given, and more than
     * pauseRollDelay ms has passed; delay 5000 with a time 6000 ms old gives true.
     */
    fun isNeedTryShowPauseRoll(pauseRollShowTime: Long): Boolean {
        val isPauseRollDisabled = getInstance().pauseRollDelay == 0 || getInstance().pauseRollUrls.isEmpty()

        if (isPauseRollDisabled || pauseRollShowTime <= 0) {
            return false
        }

        val delayFromPause = System.currentTimeMillis() - pauseRollShowTime
        return delayFromPause > getInstance().pauseRollDelay
    }
}
