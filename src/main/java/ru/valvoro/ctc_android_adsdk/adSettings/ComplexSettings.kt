/*
 * Holds one set of ad settings that serves both the MRAID and VAST settings contracts, so a single
 * object can be handed to either kind of ad. The view and context are given as functions, so each
 * read gets whatever the caller returns at that moment rather than a value fixed at construction.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature
import ru.valvoro.models.AdMediaFileType

/**
 * The default showUrlHandler parses the given string as a Uri and starts an ACTION_VIEW intent
 * with FLAG_ACTIVITY_NEW_TASK through activityContext(); when that returns null, nothing is
 * started. Other defaults: adState begins as loading, placementType is inline, supportedFeature is
 * empty, fileTypes lists VPAID, VIDEO and MRAID, customQueryParams yields an empty map, and the
 * listeners, producers and callbacks are null.
 */
class ComplexSettings (override var inlineView: () -> View?,
                            override var activityContext: () -> Context?,
                            val adLoadingCallback: ((count: Int, length: Float?, currentPosition: Int?) -> Unit)? = null,
                            //mraid preferences
                            override val supportedFeature: Array<SupportedNativeFeature> = arrayOf(),
                            override val fileTypes: Array<AdMediaFileType> = arrayOf(AdMediaFileType.VPAID, AdMediaFileType.VIDEO, AdMediaFileType.MRAID),
                            override var adState: MraidState = MraidState.loading,
                            var forceFullScreen: Boolean = false,
                            override var placementType: PlacementType = PlacementType.inline,
                            override val showUrlHandler: ((word: String) -> Unit) = {word->
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(word))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activityContext()?.startActivity(intent)
                            },
                            override val playVideoHandler: (videoPath: String) -> Unit = {},
                            val customQueryParams: () -> Map<Any, Any> = {mapOf()},
                            override val vastProcessingListener: VastProcessingListener? = null,
                            override val vastTrackingListener: VastViewOverlayTrackingListener? = null,
                            val adLoadingOverlayProducer: (() -> Unit)? = null,
                            override val forceHttps: Boolean = false,
                            override val isTvPlayer: Boolean = false,
                            override var adShowConfirmation: ((callback: (Boolean) -> Unit) -> Unit)? = null,
                            override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null) : MraidSettings, VastSettings
