/*
 * Computes an inline AdSize for a Mintegral banner from the sizes read by the mediation data
 * parser. calculateAdSize picks either the server pair or the local pair. configureAdSize turns
 * that pair into AdSize.inlineSize only if both values exist and fit the screen given by the
 * injectable screen size provider; otherwise the result is null.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.mediation.base.MintegralMediationDataParser
import com.yandex.mobile.ads.mediation.base.MintegralScreenSizeProvider

internal class MintegralAdSizeConfigurator(
    private val mintegralScreenSizeProvider: MintegralScreenSizeProvider =
        MintegralScreenSizeProvider(),
) {

    fun calculateAdSize(
        context: Context,
        mediationDataParser: MintegralMediationDataParser,
    ): AdSize? {
        val serverAdWidth = mediationDataParser.parseServerAdWidth()
        val serverAdHeight = mediationDataParser.parseServerAdHeight()
        val localAdWidth = mediationDataParser.parseLocalAdWidth()
        val localAdHeight = mediationDataParser.parseLocalAdHeight()
        val shouldUseServerAdSize = shouldUseServerAdSize(
            serverAdWidth, serverAdHeight, localAdWidth, localAdHeight,
        )
        // Example: server 320x50, local 360x640 and a 360x780 screen give inlineSize(320, 50).
        // With local 300x600, the local pair is used instead, because 300 < 320.
        return if (shouldUseServerAdSize) {
            configureAdSize(context, serverAdWidth, serverAdHeight)
        } else {
            configureAdSize(context, localAdWidth, localAdHeight)
        }
    }

    private fun shouldUseServerAdSize(
        serverAdWidth: Int?,
        serverAdHeight: Int?,
        localAdWidth: Int?,
        localAdHeight: Int?,
    ): Boolean {
        // All four values must be present. A missing server or local value sends the choice to the
        // local pair, which then yields null if it is itself incomplete.
        return serverAdWidth != null
                && serverAdHeight != null
                && localAdWidth != null
                && localAdHeight != null
                && localAdWidth >= serverAdWidth
                && localAdHeight >= serverAdHeight
    }

    private fun configureAdSize(context: Context, width: Int?, height: Int?): AdSize? {
        return if (width != null
            && height != null
            && isAdInScreenBounds(context, width, height)
        ) {
            AdSize.inlineSize(width, height)
        } else {
            null
        }
    }

    private fun isAdInScreenBounds(context: Context, width: Int, height: Int): Boolean {
        val screenWidth = mintegralScreenSizeProvider.getScreenWidth(context)
        val screenHeight = mintegralScreenSizeProvider.getScreenHeight(context)
        // Bounds are inclusive: a size equal to the screen in both directions is accepted.
        return width <= screenWidth && height <= screenHeight
    }
}
