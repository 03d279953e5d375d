/*
 * Supplies the placeholder tokens that can appear in tracking URLs, plus the device, OS, session
 * and app values that fill them. Each enum constant pairs with the exact token text the resolver
 * searches for. The companion functions read values from the Android build info, the time zone,
 * TrackerSettings and helper singletons. MustacheResolver calls most of them once to build its
 * default map. It calls getCurrentUserTime, getAdvId and getRandomU32Int again for each URL.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

/**
 * The constructor argument is the literal text replaced in a URL. Two constants differ from their
 * names: APPLICATION_ID fills {{APPLICATION_NAME}} and ADV_ID fills {{AD_VID}}.
 */
enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"),
    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    FTS("{{FTS}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_NAME}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    /**
     * Unlike the other constants, this one holds a regex and not a token. The lazy .*? matches any
     * leftover {{...}} token one at a time.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}"),
    ;

    companion object {
        const val NO_DATA = ""

        const val OS_NAME = "Android"
        fun getSdkVersion() = Uri.encode(BuildConfig.VERSION_NAME)

        /**
         * Android's Uri.encode returns null for a null input, so the elvis gives an empty string
         * when RELEASE is null. For example, "13.1.2" gives "13".
         */
        fun getOsVersionMajor() =
            Uri.encode(Build.VERSION.RELEASE?.substringBefore("."))
                ?: NO_DATA

        /**
         * When RELEASE has no dot, substringAfter returns the "0.0" default. So "11" gives "0.0",
         * while "13.1.2" gives "1.2".
         */
        fun getOsVersionMinor() =
            Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0"))
                ?: NO_DATA

        fun getDeviceVendor() = Build.MANUFACTURER ?: NO_DATA

        fun getDeviceModel() = Build.MODEL ?: NO_DATA

        /**
         * rawOffset is in milliseconds and ignores daylight saving, so UTC+3 gives 10800000 / 1000
         * = "10800" seconds.
         */
        fun getTimeZoneOffset() = "${(TimeZone.getDefault().rawOffset / 1000)}"

        fun getCurrentUserTime(): String = "${Calendar.getInstance().timeInMillis / 1000}"

        /**
         * Each call makes a new random UUID. The resolver calls it once, so one resolver keeps one
         * SID.
         */
        fun getSessionId() = UUID.randomUUID().toString()

        fun getUserId() = TrackerSettings.getUserId() ?: ""

        fun getApplicationID(): String {
            return try {
                val context = ValvoroTVPlayerApplication.getInstance().applicationContext
                Uri.encode(context.packageName)
            } catch (e: Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                ""
            }
        }

        fun getTnsDeviceType() = "3"

        /**
         * The TV check runs first, so a device for which both checks are true reports "TV".
         */
        fun getDeviceType() = when {
            DeviceChecker.isTv() -> "TV"
            DeviceChecker.isTablet() -> "tablet"
            else -> "mobile"
        }

        fun getEventType() = "1"





        /**
         * Builds "dvtp:3:adid:<userId>" and appends ":advid:<id>" only when an advertising id is
         * non-empty, then appends ":mac:<mac>". For example, user "u1", no advertising id and MAC
         * "m" give "dvtp:3:adid:u1:mac:m".
         */
        @JvmStatic
        fun getEid3(): String {

            val idType = "dvtp:"
            val deviceType = getTnsDeviceType()
            val userId = ":adid:"
            val userIdValue = getUserId()
            val advertisingId = ":advid:"
            val advertisingIdValue = getAdvId()
            val macId = ":mac:"
            val macIdValue = getMacAddress()

            var result = idType+deviceType+userId+userIdValue
            if(!advertisingIdValue.isNullOrEmpty()) {
                result += advertisingId+advertisingIdValue
            }
            result += macId+macIdValue

            Loggi.d("EID_3","eid3 is: $result")
            return result
        }

        fun getAdvId(): String? = AdvertisingIdHelper.getInstance().getAdvertisingId()
        private fun getMacAddress() = MacAddressHelper.getInstance().getMacAddress()

        /**
         * The inclusive range 0..Int.MAX_VALUE makes the result non-negative, at most 2147483647.
         */
        fun getRandomU32Int(): Int = (0..Int.MAX_VALUE).random()
    }
}
