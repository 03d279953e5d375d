package ru.valvoro.models

/**
 * Groups a VPAID creative's content and parameters with its clicks, tracking events and
 * impressions.
 */
data class VPaidModel(
    val content: String,
    val parameters: VPaidParameters,
    val extensions: List<Any>,
    val videoClicks: List<VideoClick>,
    val impressions: List<Any>,
    val trackingEvents: List<TrackingEvent>
)
