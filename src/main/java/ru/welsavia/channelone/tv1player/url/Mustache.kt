/*
 * Defines the placeholder tokens found in URL templates and the companion functions that compute
 * the values substituted for them. Each constant holds the literal token text, except the last,
 * whose key is a regular expression. Values come from build properties, the SDK and tracker
 * singletons, the advertising-id and MAC helpers and the clock, and several pass through
 * Uri.encode so they can be used in query strings.
 */
package ru.welsavia.channelone.tv1player.url

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

/**
 * Look tokens up by mustacheKey, not by constant name, because several differ: for example, ADV_ID
 * holds {{AD_VID}} and LPD_ID holds {{AF_LPDID}}.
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
    CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC("{{CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_NAME}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    STREAM_PATH("{{STREAM_PATH}}"),
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    PREPARING_SEC("{{PREPARING_SEC}}"),
    ERROR_ADV("{{ERROR_ADV}}"),
    EPG_ID("{{EPG_ID}}"),
    API_URL("{{API_URL}}"),
    ERROR_CODE("{{ERROR_CODE}}"),
    PIP("{{PIP}}"),
    LPD_ID("{{AF_LPDID}}"),
    SESSION_ID("{{SESSION_ID}}"),
    INSTANT_RAND_U32INT_UNI("{{INSTANT_RAND_U32INT_UNI}}"),
    IS_SUBTITLES_ENABLED("{{IS_SUBTITLES_MODE}}"),
    SDK_CONFIG_URL("{{SDK_CONFIG_URL}}"),
    CONTRACTOR_PROJECT_ID("{{CONTRACTOR_PROJECT_ID}}"),
    CONTRACTOR_SEASON_ID("{{CONTRACTOR_SEASON_ID}}"),
    CONTRACTOR_CATEGORY_ID("{{CONTRACTOR_CATEGORY_ID}}"),
    CONTRACTOR_EPISODE_ID("{{CONTRACTOR_EPISODE_ID}}"),
    /**
     * The lazy .*? matches each token separately, so in x={{A}}&y={{B}} it finds {{A}} and {{B}}
     * rather than one span from the first {{ to the last }}.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}")
    ;

    companion object {
        /**
         * Returns epoch seconds; integer division truncates, so 12345 ms gives "12".
         */
        fun getCurrentUserTime(): String = (Calendar.getInstance().timeInMillis / 1000).toString()

        /**
         * rawOffset is in milliseconds and excludes daylight saving, so a zone three hours east of
         * UTC yields "10800" and zones west of UTC give negative values.
         */
        fun getTimeZoneOffset(): String = (TimeZone.getDefault().rawOffset / 1000).toString()

        fun getTnsDeviceType() = "3"

        fun getRandomU32Int(): Int = (0..Int.MAX_VALUE).random()

        fun getUserId(): String = TrackerSettings.getUserId() ?: ""

        fun getSId(): String = UUID.randomUUID().toString()

        fun getDeviceModel(): String = Build.MODEL ?: ""

        fun getDeviceVendor(): String = Build.MANUFACTURER ?: ""

        /**
         * "11.2.1" gives "11", and a release with no dot, such as "13", is kept whole.
         */
        fun getOsVersionMajor(): String =
            Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: ""

        /**
         * "11.2.1" gives "2.1"; with no dot the fallback applies, so "13" gives "0.0".
         */
        fun getOsVersionMinor(): String =
            Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: ""

        /**
         * With user id u1, no advertising id and MAC m, the result is dvtp:3:adid:u1:mac:m. The
         * :advid: pair appears only for a non-empty id, and every call logs the value.
         */
        fun getEid3(): String {
            val eid3 = "dvtp:" +
                    getTnsDeviceType() +
                    ":adid:" +
                    getUserId() +
                    (if (!getAdvId().isNullOrEmpty()) {":advid:${getAdvId()}"} else {""}) +
                    ":mac:" +
                    getDeviceMac()

            Loggi.d("EID_3", "eid3 is: $eid3")
            return eid3
        }

        fun getEventType(): String = "1"

        /**
         * A device that DeviceChecker finds has no touchscreen reports "TV". Every other device
         * reports "mobile", as does any case where the SDK instance was missing when DeviceChecker
         * was initialised.
         */
        fun getDeviceType(): String = if (DeviceChecker.isTv())"TV" else "mobile"

        fun getSdkVersion(): String = Uri.encode(BuildConfig.SDK_VERSION)

        /**
         * Returns an empty string when the SDK instance or its context is absent, and also returns
         * an empty string, after logging, if anything throws.
         */
        fun getApplicationID(): String {
            return try {
                val applicationId = ValvoroSDK.getInstance()?.applicationContext?.packageName ?: ""

                Uri.encode(applicationId)
            } catch (e:Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                return ""
            }
        }

        fun getAdvId() = AdvertisingIdHelper.getInstance().getAdvertisingId()

        fun getDeviceMac(): String = MacAddressHelper.getInstance().getMacAddress()

        /**
         * Returns null, not an empty string, when the SDK instance or its application context is
         * absent.
         */
        fun getLpdid(): String? {
           return ValvoroSDK.getInstance()?.applicationContext?.let { context ->
                AdFoxProvider.getLpdid(context)
            }
        }

        /**
         * Epoch milliseconds followed directly by a random non-negative int, with no separator.
         */
        fun getSessionId() = Date().time.toString() + getRandomU32Int().toString()

        // заменяет все оставшиеся мастачи с переменной {{INSTANT_RAND_U32INT_UNI}} на уникальные значения
        fun replaceRandomMustachesFromParams(params: MutableMap<String, String>) {
            // Only the values of existing keys are rewritten, so the key set stays unchanged
            // during iteration.
            for ((key, param) in params) {
                val newParam = replaceUniRandomMustaches(param)
                params[key] = newParam
            }
        }

        /**
         * Replaces one occurrence per pass, ignoring case, so each occurrence gets its own random
         * number. The loop stops on the first pass that changes nothing, so a string with two
         * tokens takes three passes.
         */
        fun replaceUniRandomMustaches(url: String): String {
            var newParam = url
            while (true) {
                val replaceParam = newParam.replaceFirst(
                    INSTANT_RAND_U32INT_UNI.mustacheKey,
                    getRandomU32Int().toString(),
                    ignoreCase = true
                )
                if (newParam == replaceParam) {
                    break
                }
                newParam = replaceParam
            }
            return newParam
        }
    }
}
