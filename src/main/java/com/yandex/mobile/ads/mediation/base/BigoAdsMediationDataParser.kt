/*
 * Reads ad settings from the two extras maps supplied by mediation: typed local values and string
 * server values. Sizes can be read from either map; server strings are converted with toIntOrNull,
 * so non-numeric text yields null. Identifiers come from separate app and slot keys, fall back to
 * a slash-separated composite key, and are returned only when both parts end up non-null.
 */
package com.yandex.mobile.ads.mediation.base

import org.json.JSONObject

public class BigoAdsMediationDataParser private constructor(
    private val localExtras: Map<String, Any>,
    private val serverExtras: Map<String, String>,
) {
    public fun parseLocalAdHeight(): Int? = localExtras[AD_HEIGHT] as? Int

    public fun parseLocalAdWidth(): Int? = localExtras[AD_WIDTH] as? Int

    public fun parseServerAdHeight(): Int? = serverExtras[AD_HEIGHT]?.toIntOrNull()

    public fun parseServerAdWidth(): Int? = serverExtras[AD_WIDTH]?.toIntOrNull()

    public fun parseBigoAdsIdentifiers(): BigoAdsIdentifiers? {
        var appId = serverExtras[APP_ID]
        var slotId = serverExtras[SLOT_ID]

        // The fallback runs when either key is missing or empty, and it overwrites both values.
        // The guard is size == 2, so the composite "a/b" gives app id a and slot id b. The
        // composites "a/b/c" or "ab" leave the earlier values as they were.
        if (appId.isNullOrEmpty() || slotId.isNullOrEmpty()) {
            serverExtras[COMPOSITE_ID]
                ?.split(DELIMITER)
                ?.runIf(size == 2) {
                    // parseCompositeParameter turns an empty part into null, so "a/" leaves the
                    // slot id null and no identifiers are created.
                    appId = parseCompositeParameter(get(0))
                    slotId = parseCompositeParameter(get(1))
                }
        }

        return createIdentifier(appId, slotId)
    }

    /**
     * Reads bid_id from the JSON in bidding_data. A missing map entry, an empty field, the literal
     * text "null", a missing key or malformed JSON all produce null, because getString's exception
     * is caught below.
     */
    public fun parseBidId(): String? {
        var bidId: String? = null

        try {
            serverExtras[BIDDING_DATA]?.runIf(isNotEmpty()) {
                bidId = JSONObject(this).getString(BID_ID)
                if (bidId.isNullOrEmpty() || FAIL_NULL_VALUE == bidId) {
                    return null
                }
            }
        } catch (e: Exception) {
            return null
        }

        return bidId
    }

    public fun parseUserConsent(): Boolean? = localExtras[USER_CONSENT] as? Boolean

    private fun parseCompositeParameter(parameter: String?): String? =
        parameter?.runIf(isNotEmpty()) { this }

    private fun createIdentifier(appId: String?, slotId: String?): BigoAdsIdentifiers? = runIf(
        appId != null && slotId != null,
    ) {
        BigoAdsIdentifiers(appId = requireNotNull(appId), slotId = requireNotNull(slotId))
    }

    /**
     * This factory is the only way to build a parser, since the constructor is private. Both maps
     * default to empty, so callers pass only the one they have.
     */
    public class Factory {

        public fun create(
            localExtras: Map<String, Any> = emptyMap(),
            serverExtras: Map<String, String> = emptyMap(),
        ): BigoAdsMediationDataParser = BigoAdsMediationDataParser(
            localExtras = localExtras,
            serverExtras = serverExtras,
        )
    }

    public companion object {
        private const val APP_ID = "app_id"
        private const val SLOT_ID = "slot_id"
        private const val BIDDING_DATA = "bidding_data"
        private const val BID_ID = "bid_id"
        private const val USER_CONSENT = "user_consent"
        private const val AD_WIDTH = "width"
        private const val AD_HEIGHT = "height"
        private const val COMPOSITE_ID = "composite_id"
        private const val DELIMITER = "/"
        private const val FAIL_NULL_VALUE = "null"
    }
}
