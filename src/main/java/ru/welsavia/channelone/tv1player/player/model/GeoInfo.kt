/*
 * Pairs a geo value with a country; the factory fills both with "no_data".
 */
package ru.welsavia.channelone.tv1player.player.model

data class GeoInfo(val geo: String, val country: String) {

    companion object {
        fun createEmptyGeoInfo(): GeoInfo = GeoInfo("no_data", "no_data")
    }
}
