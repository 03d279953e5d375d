/*
 * Picks a Bigo banner AdSize for a requested width and height, or returns null. configureAdSize
 * first rejects missing dimensions and sizes larger than the screen reported by the screen size
 * provider. It then takes the first entry of AD_SIZE_LIST whose width and height both fit inside
 * the request.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.yandex.mobile.ads.mediation.base.BigoAdsScreenSizeProvider
import sg.bigo.ads.api.AdSize

internal class BigoAdsAdSizeConfigurator(
    private val screenSizeProvider: BigoAdsScreenSizeProvider = BigoAdsScreenSizeProvider(),
) {

    fun configureAdSize(context: Context, adWidth: Int?, adHeight: Int?): AdSize? {
        return if (adWidth != null
            && adHeight != null
            && isAdInScreenBounds(context, adWidth, adHeight)
        ) {
            convertToBigoAdsBannerSize(adWidth, adHeight)
        } else {
            null
        }
    }

    private fun convertToBigoAdsBannerSize(width: Int, height: Int): AdSize? {
        // List order settles ties: when the request is large enough for both sizes,
        // MEDIUM_RECTANGLE wins over BANNER. If neither fits, the result is null.
        val bigoAdsBannerSize = AD_SIZE_LIST.firstOrNull {
            isFitInSize(width, height, it)
        }
        return bigoAdsBannerSize
    }

    private fun isAdInScreenBounds(context: Context, width: Int, height: Int): Boolean {
        val screenWidth = screenSizeProvider.getScreenWidth(context)
        val screenHeight = screenSizeProvider.getScreenHeight(context)
        // Bounds are inclusive, so a request exactly the size of the screen still passes.
        return width <= screenWidth && height <= screenHeight
    }

    private fun isFitInSize(width: Int, height: Int, adSize: AdSize): Boolean {
        return height >= adSize.getHeight() && width >= adSize.getWidth()
    }

    private companion object {

        val AD_SIZE_LIST = arrayListOf(
            AdSize.MEDIUM_RECTANGLE,
            AdSize.BANNER,
        )
    }
}
