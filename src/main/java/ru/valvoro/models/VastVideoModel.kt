package ru.valvoro.models

/**
 * Flattened data for playing one linear VAST video: its URL, duration, tracking, click, impression
 * and error URLs.
 */
data class VastVideoModel (
        val adId: String?,
        val videoUrl: String,
        val trackingEvents: List<TrackingEvent>,
        val extensions: List<Any?>,
        val impression: List<String>,
        val creativeDuration: Double,
        val videoClicks: List<VideoClick>,
        val errors: List<String>
        )
