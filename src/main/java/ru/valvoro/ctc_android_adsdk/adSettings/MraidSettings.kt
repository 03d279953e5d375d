package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

/**
 * Options for an MRAID ad: what it is told of its placement and state, and how its requests are
 * handled.
 */
interface MraidSettings : AdSettings {
    val activityContext: () -> Context?
    val supportedFeature: Array<SupportedNativeFeature>
    var adState: MraidState
    var placementType: PlacementType
    val showUrlHandler: (String) -> Unit
    val playVideoHandler: (String) -> Unit
}
