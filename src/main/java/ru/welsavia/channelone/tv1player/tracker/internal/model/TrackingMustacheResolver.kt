/*
 * Turns tracking URL templates into request URLs by substituting placeholder keys with URL-encoded
 * values. One map holds values set at construction, values pushed in by the setters, and per-call
 * values refreshed at the start of each createValidUrl. Request-specific values from a
 * MustacheContainer are applied next, then random placeholders are filled and any remaining
 * unknown placeholder is removed. Program identifiers come from the optional EPG provider.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

internal class TrackingMustacheResolver {

    /**
     * An EnumMap keyed by Mustache, so replacement runs in the enum's declaration order; it is
     * shared by every URL this instance builds.
     */
    @JvmField
    val deviceDependentlyMustaches = initDeviceDependentlyMustaches()
    @JvmField
    var epgProvider: EpgProvider? = null

    /**
     * Synchronized so that refreshing the per-call entries and reading the map happen as one step
     * for concurrent callers. Device values go in before request values, so for a key present in
     * both the device value wins: after the first pass that placeholder is no longer in the
     * string.
     */
    @Synchronized
    fun createValidUrl(mustacheContainer: MustacheContainer, urlWithMustaches: String): String {
        var result = urlWithMustaches
        initCurrentRequestMustaches()

        deviceDependentlyMustaches.forEach {
            result = result.replace(it.key.mustacheKey, Uri.encode(it.value), ignoreCase = true)
        }

        mustacheContainer.mustachesForRequest.forEach {
            result = result.replace(it.key.mustacheKey, Uri.encode(it.value), ignoreCase = true)
        }

        // Unknown placeholders are stripped last, after every known and random key has had its
        // chance to be replaced.
        return result
            .let { Mustache.replaceUniRandomMustaches(it) }
            .let { initUnknownOrNoDataMustaches(it) }
    }

    /**
     * The event timestamp and random number change on every call, while the advertising ID is
     * fetched only until a value is stored; a missing ID is stored as an empty string, so it is
     * not requested again.
     */
    fun initCurrentRequestMustaches() {
        deviceDependentlyMustaches[Mustache.EVENT_TS] = Mustache.getCurrentUserTime()

        if (deviceDependentlyMustaches[Mustache.ADV_ID] == null) {
            deviceDependentlyMustaches[Mustache.ADV_ID] = Mustache.getAdvId().orEmpty()
        }

        deviceDependentlyMustaches[Mustache.INSTANT_RAND_U32INT] = Mustache.getRandomU32Int().toString()

        initProgramMustaches()
    }

    fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> {
        return EnumMap<Mustache, String>(Mustache::class.java).apply {
            put(Mustache.USER_OS_NAME, "Android")
            put(Mustache.SDK_VERSION, Mustache.getSdkVersion())
            put(Mustache.USER_OS_VER_MAJOR, Mustache.getOsVersionMajor())
            put(Mustache.USER_OS_VER_MINOR, Mustache.getOsVersionMinor())
            put(Mustache.DEVICE_VENDOR, Mustache.getDeviceVendor())
            put(Mustache.DEVICE_MODEL, Mustache.getDeviceModel())
            put(Mustache.CLIENT_TIME_ZONE_OFFSET, Mustache.getTimeZoneOffset())
            put(Mustache.SID, Mustache.getSId())
            put(Mustache.UID, Mustache.getUserId())
            put(Mustache.APPLICATION_ID, Mustache.getApplicationID())
            put(Mustache.TNS_DEVICE_TYPE, Mustache.getTnsDeviceType())
            put(Mustache.DEVICE_TYPE, Mustache.getDeviceType())
            put(Mustache.EVENT_TYPE, Mustache.getEventType())
            put(Mustache.WAS_BLACKOUTED, StreamType.MAIN_VIDEO.value) // by default
            put(Mustache.PIP, "0") // by default
            put(Mustache.IS_SUBTITLES_ENABLED, "0") // by default
            // Set only here, so initProgramMustaches parses the construction time on every call.
            put(Mustache.STREAM_TS, Mustache.getCurrentUserTime())
        }
    }

    fun initProgramMustaches() {
        // A missing or unparsable timestamp becomes 0, which skips the program lookup and leaves
        // earlier program entries in place.
        val timeStamp = try {
            deviceDependentlyMustaches[Mustache.STREAM_TS]?.toLong() ?: 0L
        } catch (e: NumberFormatException) {
            Loggi.w("Timestamp parsing error")
            0L
        }
        if (timeStamp == 0L) return

        // Without a provider or a current program, the empty program's fields are written.
        val program = epgProvider?.getCurrentProgram() ?: Program.emptyProgram()

        deviceDependentlyMustaches[Mustache.PROJECT_ID] = program.projectId
        deviceDependentlyMustaches[Mustache.SEASON_ID] = program.seasonId
        deviceDependentlyMustaches[Mustache.PROGRAMME_ID] = program.programId
        deviceDependentlyMustaches[Mustache.EPG_ID] = program.epgId
    }

    fun initUnknownOrNoDataMustaches(url: String) =
        url.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")

    fun setCdnDomain(cdnDomain: String) {
        deviceDependentlyMustaches[Mustache.CDN] = cdnDomain
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        deviceDependentlyMustaches[Mustache.WAS_BLACKOUTED] = streamType.value
    }

    fun setPipAttribute(inPictureInPicture: Boolean) {
        if (inPictureInPicture) {
            deviceDependentlyMustaches[Mustache.PIP] = "1"
        } else {
            deviceDependentlyMustaches[Mustache.PIP] = "0"
        }
    }

    fun setSubtitlesAtribute(areSubtitlesEnabled: Boolean) {
        if (areSubtitlesEnabled) {
            deviceDependentlyMustaches[Mustache.IS_SUBTITLES_ENABLED] = "1"
        } else {
            deviceDependentlyMustaches[Mustache.IS_SUBTITLES_ENABLED] = "0"
        }
    }

    fun setStreamPath(path: String) {
        deviceDependentlyMustaches[Mustache.STREAM_PATH] = path
    }

    fun setStreamFormat(streamFormat: String) {
        deviceDependentlyMustaches[Mustache.STREAM_FORMAT] = streamFormat
    }

    fun setSdkConfigUrl(sdkConfigUrl: String) {
        deviceDependentlyMustaches[Mustache.SDK_CONFIG_URL] = sdkConfigUrl
    }

    fun setEpgProvider(epgProvider: EpgProvider?) {
        this.epgProvider = epgProvider
    }
}
