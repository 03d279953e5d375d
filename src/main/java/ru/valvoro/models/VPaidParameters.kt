/*
 * Size, bitrate, view mode and creative data passed to a VPAID creative.
 */
package ru.valvoro.models

data class VPaidParameters (
    val width: Int,
    val height: Int,
    val bitrate: Double,
    val vpaidViewMode: VPaidViewMode,
    val creativeData: String
)
