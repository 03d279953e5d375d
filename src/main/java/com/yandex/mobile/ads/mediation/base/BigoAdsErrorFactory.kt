/*
 * Turns Bigo SDK errors and adapter-side failures into the mediation AdRequestError type. For SDK
 * errors, the Yandex code comes from a fixed mapping, and the original code and message are kept
 * in the description. The other helpers pair a chosen code with a fixed or caller-supplied
 * description.
 */
package com.yandex.mobile.ads.mediation.base

import com.yandex.mobile.ads.common.AdRequestError
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdSize

public class BigoAdsErrorFactory {

    /**
     * For example, an AdError with code 1004 and message m becomes NO_FILL with the description
     * "1004: m".
     */
    public fun createBigoError(error: AdError): AdRequestError = AdRequestError(
        code = convertBigoCodeToYandexCode(error.code),
        description = "${error.code}: ${error.message}",
    )

    public fun createBannerNullError(): AdRequestError = AdRequestError(
        code = AdRequestError.Code.INTERNAL_ERROR,
        description = BANNER_IS_NULL,
    )

    public fun createBannerDoesntFitError(): AdRequestError = AdRequestError(
        code = AdRequestError.Code.INVALID_REQUEST,
        description = BANNER_DOESNT_FIT,
    )

    /**
     * The description uses the string form of both arguments, so a missing identifier or size
     * appears as "null" in the text.
     */
    public fun createBannerInvalidParametersError(
        bigoAdsIdentifiers: BigoAdsIdentifiers?,
        adSize: AdSize?,
    ): AdRequestError = AdRequestError(
        AdRequestError.Code.INVALID_REQUEST,
        "$INVALID_AD_REQUEST_PARAMETERS:" +
            " identifiers = $bigoAdsIdentifiers," +
            " size = $adSize",
    )

    public fun createFullscreenInvalidParametersError(
        bigoAdsIdentifiers: BigoAdsIdentifiers?,
    ): AdRequestError = AdRequestError(
        AdRequestError.Code.INVALID_REQUEST,
        "$INVALID_AD_REQUEST_PARAMETERS:" +
            " identifiers = $bigoAdsIdentifiers",
    )

    public fun createInternalError(description: String?): AdRequestError = AdRequestError(
        code = AdRequestError.Code.INTERNAL_ERROR,
        description = description,
    )

    /**
     * Load failures are classed as INVALID_REQUEST, while createInternalError uses INTERNAL_ERROR
     * for the same kind of free-text description.
     */
    public fun createFailedToLoadError(description: String?): AdRequestError = AdRequestError(
        code = AdRequestError.Code.INVALID_REQUEST,
        description = description,
    )

    // Maps Bigo SDK error codes to Yandex error codes
    private fun convertBigoCodeToYandexCode(error: Int): Int = when (error) {
        // Codes 1000, 1002, 1005 and 1006, and every code from 2000 to 2005, map to
        // INTERNAL_ERROR; a code not listed, such as 999, falls through to UNKNOWN_ERROR.
        1000, 1002, 1005, 1006 ->
            AdRequestError.Code.INTERNAL_ERROR

        1001, 1007 ->
            AdRequestError.Code.INVALID_REQUEST

        1003 ->
            AdRequestError.Code.NETWORK_ERROR

        1004 ->
            AdRequestError.Code.NO_FILL

        2000, 2001, 2002, 2003, 2004, 2005 ->
            AdRequestError.Code.INTERNAL_ERROR

        else -> AdRequestError.Code.UNKNOWN_ERROR
    }

    public companion object {
        private const val BANNER_IS_NULL = "Failed to load ad - banner view is null"
        private const val BANNER_DOESNT_FIT = "Failed to show ad - banner doesn't fit"

        private const val INVALID_AD_REQUEST_PARAMETERS =
            "Invalid ad request parameters: "
    }
}
