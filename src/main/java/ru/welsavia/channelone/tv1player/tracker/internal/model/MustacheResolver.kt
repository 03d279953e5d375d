/*
 * Turns a URL template into a concrete URL by replacing {{...}} tokens. A per-instance EnumMap
 * holds values fixed at construction, which are refreshed or overridden by the setters and by
 * updateDynamicMustaches. createValidUrl refreshes the dynamic entries, substitutes the map, then
 * the per-request values from a MustacheContainer, and finally strips any token left unfilled.
 * Every inserted value is URL-encoded.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.*
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getAdvId
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getCurrentUserTime
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getRandomU32Int

class MustacheResolver {
    private val mustacheValues = createDefaultValues()

    @Synchronized
    fun createValidUrl(mustacheContainer: MustacheContainer, urlWithMustaches: String): String {
        // Order matters here. The resolver's map is applied first, so a token present in both maps
        // takes the resolver's value. Tokens left unfilled are removed last, leaving an empty
        // value instead of literal braces.
        return urlWithMustaches
            .also { updateDynamicMustaches() }
            .let(::replaceDefaultMustaches)
            .let { replaceDynamicMustaches(mustacheContainer, it) }
            .let(::removeUnknownMustaches)
    }

    fun setTimestampMustache(timestamp: String) {
        mustacheValues[STREAM_TS] = timestamp
        mustacheValues[FTS] = timestamp
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        mustacheValues[WAS_BLACKOUTED] = streamType.value
    }

    private fun updateDynamicMustaches() {
        mustacheValues[EVENT_TS] = getCurrentUserTime()
        // getAdvId().orEmpty() stores an empty string when no id is available. After the first URL
        // the entry is non-null, so the lookup never repeats.
        if (mustacheValues[ADV_ID] == null) {
            mustacheValues[ADV_ID] = getAdvId().orEmpty()
        }
        mustacheValues[INSTANT_RAND_U32INT] = getRandomU32Int().toString()
    }

    private fun replaceDefaultMustaches(url: String): String {
        // EnumMap iterates in enum declaration order. Matching ignores case, so {{sid}} is also
        // replaced.
        return mustacheValues.entries.fold(url) { currentUrl, entry ->
            val escapedNewValue = Uri.encode(entry.value)
            currentUrl.replace(entry.key.mustacheKey, escapedNewValue, ignoreCase = true)
        }
    }

    private fun replaceDynamicMustaches(
        mustacheContainer: MustacheContainer,
        url: String
    ): String {
        // Only tokens the resolver's map did not already fill can still match here.
        return mustacheContainer.mustachesForRequest.entries.fold(url) { currentUrl, entry ->
            val escapedNewValue = Uri.encode(entry.value)
            currentUrl.replace(entry.key.mustacheKey, escapedNewValue, ignoreCase = true)
        }
    }

    private fun removeUnknownMustaches(url: String): String {
        // For example, "a={{X}}&b={{Y}}" becomes "a=&b=". Because the match is lazy, "&b=" stays
        // intact.
        return Regex(Mustache.UNKNOWN_MUSTACHE.mustacheKey).replace(url, "")
    }

    /**
     * Computed once per resolver, so the SID, UID and device values stay fixed for its lifetime.
     * WAS_BLACKOUTED starts as MAIN_VIDEO until setWasBlackoutedMustache changes it.
     */
    private fun createDefaultValues() = EnumMap<Mustache, String>(Mustache::class.java).apply {
        put(USER_OS_NAME, Mustache.OS_NAME)
        put(SDK_VERSION, Mustache.getSdkVersion())
        put(USER_OS_VER_MAJOR, Mustache.getOsVersionMajor())
        put(USER_OS_VER_MINOR, Mustache.getOsVersionMinor())
        put(DEVICE_VENDOR, Mustache.getDeviceVendor())
        put(DEVICE_MODEL, Mustache.getDeviceModel())
        put(CLIENT_TIME_ZONE_OFFSET, Mustache.getTimeZoneOffset())
        put(SID, Mustache.getSessionId())
        put(UID, Mustache.getUserId())
        put(APPLICATION_ID, Mustache.getApplicationID())
        put(TNS_DEVICE_TYPE, Mustache.getTnsDeviceType())
        put(DEVICE_TYPE, Mustache.getDeviceType())
        put(EVENT_TYPE, Mustache.getEventType())
        put(WAS_BLACKOUTED, StreamType.MAIN_VIDEO.value)
    }
}
