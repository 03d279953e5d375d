/*
 * Holds the tracking URLs the player reports to, one mutable list per event kind, which callers
 * fill and read in place. An empty instance starts with its own ArrayList for every list, and a
 * later call with OrbitTrackingData can overwrite the TNS heartbeat list. Lists are never copied
 * here, so changes by any holder are seen by all.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

/**
 * Being a data class, equality compares list contents, and copy() hands the same list objects to
 * the new instance rather than duplicating them.
 */
data class EventsInfo(
    val adsErrorTrackingUrls: MutableList<String>,
    val advertClickTrackingUrls: MutableList<String>,
    val adBlockEndTrackingUrls: MutableList<String>,
    val adBlockSkipTrackingUrls: MutableList<String>,
    val creativeEndTrackingUrls: MutableList<String>,
    val adRequestNoWrapperTrackingUrls: MutableList<String>,
    val contentEndTrackingUrls: MutableList<String>,
    val errorTrackingUrls: MutableList<String>,
    val heartbeatTrackingUrls: MutableList<String>,
    val heartbeatTnsTrackingUrls: MutableList<String>,
    val initCompleteTrackingUrls: MutableList<String>,
    val pauseEndTrackingUrls: MutableList<String>,
    val startCreativeTrackingUrls: MutableList<String>,
    val blackoutStartTrackingUrls: MutableList<String>,
    val firstPlayOrAdUrls: MutableList<String>,
    val streamFailUrls: MutableList<String>,
    val apiErrorUrls: MutableList<String>,
) {

    fun replaceEventUrls(orbitTrackingData: OrbitTrackingData) {
        // An empty URL keeps the current TNS heartbeat URLs; otherwise the list ends up holding
        // exactly that one URL, and all other lists stay as they were.
        if (orbitTrackingData.tnsHeartbeatUrl.length > 0) {
            heartbeatTnsTrackingUrls.clear()
            heartbeatTnsTrackingUrls.add(orbitTrackingData.tnsHeartbeatUrl)
        }

    }

    companion object {
        fun createEmptyEventsInfo(): EventsInfo {
            // Each argument is a fresh ArrayList, so no two lists or instances share storage.
            return EventsInfo(
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList(),
            )
        }
    }
}
