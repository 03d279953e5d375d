package ru.valvoro.ctc_android_adsdk.adSettings

import ru.valvoro.models.AdMediaFileType

interface VastSettings : AdSettings {
    val vastProcessingListener: VastProcessingListener?
    val vastTrackingListener: VastViewOverlayTrackingListener?
    val showUrlHandler: (String) -> Unit
    val fileTypes: Array<AdMediaFileType>
    /**
     * Returns a producer rather than an overlay, so each call can build a new view.
     */
    val vastViewOverlayProducer: (() -> VastViewOverlay)?
}
