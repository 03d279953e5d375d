package com.yandex.mobile.ads.mediation.banner

import android.view.View
import com.yandex.mobile.ads.core.utils.getDp

/**
 * Decides whether a banner view fits into an available width and height.
 */
internal class BigoAdsSizeChecker {

    fun isFit(banner: View, availableWidth: Int?, availableHeight: Int?): Boolean {
        // Measuring with UNSPECIFIED in both directions makes the view report the size it wants.
        // Its measured pixel values then go through getDp before the comparison.
        banner.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED,
        )
        val bannerWidth = banner.measuredWidth.getDp()
        val bannerHeight = banner.measuredHeight.getDp()
        return isFit(bannerWidth, bannerHeight, availableWidth, availableHeight)
    }

    private fun isFit(
        bannerWidth: Int,
        bannerHeight: Int,
        width: Int?,
        height: Int?,
    ): Boolean {
        // A null available dimension means no fit. Equal sizes count as fitting.
        return width != null
                && height != null
                && width >= bannerWidth
                && height >= bannerHeight
    }
}
