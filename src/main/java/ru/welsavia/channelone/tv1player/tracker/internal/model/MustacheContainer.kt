/*
 * Collects the placeholder values for a tracking request in an enum-keyed map, one string per
 * Mustache key. Setters convert player state such as ad type, errors, timers and time into text
 * under fixed keys, and the map is then read whole. Most setters skip null or empty input, keeping
 * whatever value the key already had, so values persist between events until overwritten.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.url.Mustache

class MustacheContainer {

    /**
     * EnumMap iterates keys in enum declaration order; this same instance is exposed publicly and
     * by getMustachesForRequest.
     */
    val mustachesForRequest = EnumMap<Mustache, String>(Mustache::class.java)

    fun getEventName(): String {
        // Used when no event name has been set yet.
        return mustachesForRequest[Mustache.EVENT_NAME] ?: "unknown event"
    }

    fun refreshTime() {
        // The stored timestamp stays fixed until this is called again.
        mustachesForRequest[Mustache.EVENT_TS] = Mustache.getCurrentUserTime()
    }
    fun setAdLoadingTime(startLoadingTime: Long) {
        // The value is stored as decimal text exactly as passed, e.g. 1500 becomes "1500".
        mustachesForRequest[Mustache.CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC] = startLoadingTime.toString()
    }
    fun setAdPosition(currentAdvertType: AdType?) {
        // Null, and any ad type other than the three below, leave an earlier AD_POSITION value in
        // place.
        if (currentAdvertType == null) {
            return
        }

        when (currentAdvertType) {
            AdType.PREROLL -> mustachesForRequest[Mustache.AD_POSITION] = "preroll"
            AdType.MIDROLL -> mustachesForRequest[Mustache.AD_POSITION] = "midroll"
            AdType.PAUSEROLL -> mustachesForRequest[Mustache.AD_POSITION] = "pauseroll"
            else -> {}
        }
    }
    fun setApiUrl(apiUrl: String) {
        // An empty URL keeps the previous API_URL value.
        if (apiUrl.length > 0) {
            mustachesForRequest[Mustache.API_URL] = apiUrl
        }
    }
    fun setErrorAdv(currentException: Throwable?, errorCode: String?) {

        // A null code becomes "000000". The length check adds the code length plus 3 for "[", "] "
        // to the message length: with "000000" and a 195-character message that is 204, so only
        // the first 199 characters are kept.
        val newErrorCode = errorCode?.let { it } ?: "000000"

        // The whole "[code] message" text is cut to 199 characters when it exceeds 200
        val errorTitle =
            if (currentException == null) {
                "[" + newErrorCode + "] unknown error"
            } else if (currentException.message == null) {
                "[" + newErrorCode + "] unknown error"
            } else if (currentException.message?.let { it.length + (newErrorCode.length + 3) } ?: 0 > 200) {
                ("[" + newErrorCode + "] " + (currentException.message ?: "unknown error")).substring(0, 200 - 1)
            } else {
                "[" + newErrorCode + "] " + (currentException.message?: "unknown error")
            }

        // A null exception and a null message both give "[code] unknown error".
        mustachesForRequest[Mustache.ERROR_ADV] = errorTitle
    }
    fun setErrorCode(errorCode: String?) {
        // Null leaves the earlier ERROR_CODE value unchanged; the same holds for the id and title
        // setters below.
        if (errorCode != null) {
            mustachesForRequest[Mustache.ERROR_CODE] = errorCode
        }
    }
    fun setErrorId(errorId: String?) {
        if (errorId != null) {
            mustachesForRequest[Mustache.ERROR_ID] = errorId
        }
    }
    fun setErrorTitle(errorTitle: String?) {
        if (errorTitle != null) {
            mustachesForRequest[Mustache.ERROR_TITLE] = errorTitle
        }
    }

    fun setErrorTitle(throwable: Throwable) {
        // Keeps the text after the last dot of the class name, e.g. java.io.IOException gives
        // "IOException"; a nested class keeps its "$" part, and a name without a dot gives an
        // empty string.
        val errorCode = throwable.javaClass.name.substringAfterLast(".", "")
        mustachesForRequest[Mustache.ERROR_TITLE] = errorCode
    }

    fun setEventName(eventName: String) {
        mustachesForRequest[Mustache.EVENT_NAME] = eventName
    }
    fun setTimers(timersContainer: TimerCountsContainer) {
        mustachesForRequest[Mustache.CLIENT_AD_SEC] = timersContainer.adTime.toString()
        mustachesForRequest[Mustache.BUFFERING_SEC] = timersContainer.bufferingTime.toString()
        mustachesForRequest[Mustache.CONTENT_SEC] = timersContainer.mainContentTime.toString()
        mustachesForRequest[Mustache.PAUSE_SEC] = timersContainer.pausedTime.toString()
        mustachesForRequest[Mustache.INIT_SEC] = timersContainer.initTime.toString()
        mustachesForRequest[Mustache.BLACKOUT_SEC] = timersContainer.blackOutTime.toString()
        mustachesForRequest[Mustache.PREPARING_SEC] = timersContainer.preparingTime.toString()
    }

    fun getMustachesForRequest(): MutableMap<Mustache, String> {
        // Returns the live map itself, so callers see later setter changes and can alter it.
        return mustachesForRequest
    }

    companion object

}
