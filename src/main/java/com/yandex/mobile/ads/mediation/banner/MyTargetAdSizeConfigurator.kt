/*
 * Maps requested banner dimensions to a MyTargetView.AdSize. calculateAdSize(context, parser)
 * selects the server or local size pair, and configureAdSize drops pairs that are incomplete or
 * larger than the screen. The private calculateAdSize overload turns the remaining pair into a
 * fixed size or an orientation-based one, or returns null.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.my.target.ads.MyTargetView
import com.yandex.mobile.ads.mediation.base.MyTargetMediationDataParser
import com.yandex.mobile.ads.mediation.base.MyTargetScreenSizeProvider

internal class MyTargetAdSizeConfigurator {

    /**
     * Created inside the class rather than passed in, so every instance takes its screen bounds
     * from its own provider.
     */
    private val myTargetScreenSizeProvider: MyTargetScreenSizeProvider =
        MyTargetScreenSizeProvider()

    fun calculateAdSize(
        context: Context,
        mediationDataParser: MyTargetMediationDataParser,
    ): MyTargetView.AdSize? {
        val serverAdWidth = mediationDataParser.parseServerAdWidth()
        val serverAdHeight = mediationDataParser.parseServerAdHeight()
        val localAdWidth = mediationDataParser.parseLocalAdWidth()
        val localAdHeight = mediationDataParser.parseLocalAdHeight()
        val shouldUseServerAdSize = shouldUseServerAdSize(
            serverAdWidth, serverAdHeight, localAdWidth, localAdHeight,
        )
        // Example: server 728x90 with local 800x600 picks 728x90, as long as it is within the
        // screen. Local 700x600 picks the local pair, because 700 < 728.
        return if (shouldUseServerAdSize) {
            configureAdSize(context = context, width = serverAdWidth, height = serverAdHeight)
        } else {
            configureAdSize(context = context, width = localAdWidth, height = localAdHeight)
        }
    }

    private fun shouldUseServerAdSize(
        serverAdWidth: Int?,
        serverAdHeight: Int?,
        localAdWidth: Int?,
        localAdHeight: Int?,
    ): Boolean {
        // The server size wins only when both pairs are complete and the local space covers it in
        // both dimensions. Otherwise the local pair is used even if it holds nulls, and it then
        // yields null.
        return serverAdWidth != null
                && serverAdHeight != null
                && localAdWidth != null
                && localAdHeight != null
                && localAdWidth >= serverAdWidth
                && localAdHeight >= serverAdHeight
    }

    private fun configureAdSize(context: Context, width: Int?, height: Int?): MyTargetView.AdSize? {
        return if (
            width != null
            && height != null
            && isAdInScreenBounds(context, width, height)
        ) {
            // Reached only with non-null values that fit the screen, so the fixed and adaptive
            // sizes below never exceed the screen.
            calculateAdSize(context, width, height)
        } else {
            null
        }
    }

    private fun calculateAdSize(context: Context, width: Int, height: Int): MyTargetView.AdSize? {
        // Exact standard pairs are checked before the height rule, so 320x50 returns ADSIZE_320x50
        // even though it would also pass that rule. 360x100 gets an orientation-based size, and
        // 320x40 gets null.
        return when {
            width == BANNER_WIDTH_728 && height == BANNER_HEIGHT_90 -> {
                MyTargetView.AdSize.ADSIZE_728x90
            }
            width == BANNER_WIDTH_320 && height == BANNER_HEIGHT_50 -> {
                MyTargetView.AdSize.ADSIZE_320x50
            }
            width == BANNER_WIDTH_300 && height == BANNER_HEIGHT_250 -> {
                MyTargetView.AdSize.ADSIZE_300x250
            }
            height >= MIN_BANNER_HEIGHT -> {
                // Any width within the screen is accepted here; only the height is checked against
                // the minimum.
                MyTargetView.AdSize.getAdSizeForCurrentOrientation(width, height, context)
            }
            else -> null
        }
    }

    private fun isAdInScreenBounds(context: Context, width: Int, height: Int): Boolean {
        val screenWidth = myTargetScreenSizeProvider.getScreenWidth(context)
        val screenHeight = myTargetScreenSizeProvider.getScreenHeight(context)
        return width <= screenWidth && height <= screenHeight
    }

    companion object {
        private const val BANNER_WIDTH_728 = 728
        private const val BANNER_HEIGHT_90 = 90
        private const val BANNER_WIDTH_320 = 320
        private const val BANNER_HEIGHT_50 = 50
        private const val BANNER_WIDTH_300 = 300
        private const val BANNER_HEIGHT_250 = 250
        /**
         * Inclusive lower bound on height for sizes that match none of the three fixed pairs. It
         * is a separate constant from BANNER_HEIGHT_50, though the value is the same.
         */
        private const val MIN_BANNER_HEIGHT = 50
    }
}
