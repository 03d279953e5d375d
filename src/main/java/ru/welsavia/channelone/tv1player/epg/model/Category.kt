package ru.welsavia.channelone.tv1player.epg.model

/**
 * A programme's category; its id in the contractor's EPG is what ads are requested with.
 */
data class Category(
    val categoryId: String,
    val id: String,
    val title: String
) {
    /**
     * @return The category id to be requested from the contractor's EPG.
     */
    val categoryIdInContractorEpg get() = categoryId

    companion object {
        fun emptyCategory() = Category("", "", "")
    }
}
