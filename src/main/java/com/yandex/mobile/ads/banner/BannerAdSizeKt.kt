package com.yandex.mobile.ads.banner

import android.content.Context
import com.yandex.mobile.ads.impl.AdSizeType
import com.yandex.mobile.ads.impl.AdsConfigManager
import com.yandex.mobile.ads.impl.BannerSizeCalculatorFactory

/**
 * Returns sticky ad size with specified [width], using the configured
 * ad size type for the provided [context] when one is available.
 */
public fun getStickyAdSize(context: Context, width: Int): AdSize {
    val instance = AdsConfigManager.getInstance()
    val snapshot = instance.getSnapshot(context)
    val adSizeType = AdSizeType.fromValue(snapshot?.adSizeType)

    // Without a configured size type, fall back to the default sticky size for this width.
    return if (adSizeType == null) {
        AdSize.stickySize(width)
    } else {
        val height = BannerSizeCalculatorFactory.createCalculator(adSizeType)
            .calculate(context, width)
        // Height comes from the calculator for the configured type; width is kept as given.
        AdSize(width, height, 4)
    }
}
