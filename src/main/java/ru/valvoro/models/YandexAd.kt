package ru.valvoro.models

import com.yandex.mobile.ads.video.models.ad.VideoAd

/**
 * Pairs an SDK video ad with its media file; VAST.createFromVmap converts lists of these.
 */
data class YandexAd (
    val videoAds: VideoAd,
    val mediaFile: com.yandex.mobile.ads.instream.model.MediaFile
)
