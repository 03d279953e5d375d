package ru.welsavia.channelone.tv1player.epg.model

data class Episode(
    val id: String,
    /**
     * The episode number is a String, so callers must parse it themselves.
     */
    val num: String
) {
    companion object {
        fun emptyEpisode() = Episode("", "")
    }
}
