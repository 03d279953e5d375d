/*
 * Chooses between the server-supplied and the locally supplied banner dimensions that the
 * mediation data parser reads, and returns the chosen pair as an AvailableSize.
 */
package com.yandex.mobile.ads.mediation.banner

import com.yandex.mobile.ads.mediation.base.BigoAdsMediationDataParser

internal class BigoAdsAvailableSizeProvider {

    fun calculateAvailableSize(
        dataParser: BigoAdsMediationDataParser,
    ): AvailableSize {
        val serverAdWidth = dataParser.parseServerAdWidth()
        val serverAdHeight = dataParser.parseServerAdHeight()
        val localAdWidth = dataParser.parseLocalAdWidth()
        val localAdHeight = dataParser.parseLocalAdHeight()
        val shouldUseServerAdSize = shouldUseServerAdSize(
            serverAdWidth, serverAdHeight, localAdWidth, localAdHeight,
        )
        // Missing values become 0 in whichever pair is chosen. The result is therefore never null,
        // but it may be 0x0 when the local sizes are absent.
        return if (shouldUseServerAdSize) {
            AvailableSize(
                width = serverAdWidth ?: 0,
                height = serverAdHeight ?: 0,
            )
        } else {
            AvailableSize(
                width = localAdWidth ?: 0,
                height = localAdHeight ?: 0,
            )
        }
    }

    private fun shouldUseServerAdSize(
        serverAdWidth: Int?,
        serverAdHeight: Int?,
        localAdWidth: Int?,
        localAdHeight: Int?,
    ): Boolean {
        // The server size is used only when all four values exist and the local space is at least
        // as large in both directions. For example, server 300x250 with local 320x480 gives
        // 300x250. Local 320x200 gives 320x200, because 200 < 250.
        return serverAdWidth != null
                && serverAdHeight != null
                && localAdWidth != null
                && localAdHeight != null
                && localAdWidth >= serverAdWidth
                && localAdHeight >= serverAdHeight
    }

    data class AvailableSize(
        val width: Int,
        val height: Int,
    )
}
