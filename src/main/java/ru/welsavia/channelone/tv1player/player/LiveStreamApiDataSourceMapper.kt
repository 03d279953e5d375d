/*
 * Builds a LiveStreamApiDataSource either wholly from PlayerConfiguration or with the Orbit's
 * endpoints in place of the stream API, EPG, ad-injection and restrictions URLs. In both cases the
 * ad, HLS-session, format and proxy settings come from the configuration.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {


    @JvmStatic
    fun mapFromPlayerConfig(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        // Null single URLs become empty strings, while the list fields pass through as they are.
        return LiveStreamApiDataSource(
                playerConfiguration.apiUrl.orEmpty(),
                playerConfiguration.apiUrls,
                playerConfiguration.apiAdUrl.orEmpty(),
                playerConfiguration.apiAdUrls,
                playerConfiguration.hlsSessionUrl.orEmpty(),
                playerConfiguration.hlsSessionUrls,
                playerConfiguration.apiFormat,
                playerConfiguration.proxyTypeIpList,
                playerConfiguration.epgUrl,
                playerConfiguration.adInjectionScheduleUrl,
                playerConfiguration.restrictionsApiUrl
        )
    }

    @JvmStatic
    fun mapFromOrbit(playerConfiguration: PlayerConfiguration, orbit: Orbit): LiveStreamApiDataSource {
        return with(playerConfiguration) {

            LiveStreamApiDataSource(
                    getCorrectApiUrl(orbit),
                    emptyList(),
                    apiAdUrl.orEmpty(),
                    apiAdUrls,
                    hlsSessionUrl.orEmpty(),
                    hlsSessionUrls,
                    apiFormat,
                    proxyTypeIpList,
                    orbit.epgApiUrl,
                    orbit.adInjectionsUrl,
                    orbit.restrictionsApiUrl
            )
        }
    }


    /**
     * Yields the orbit's streams API URL, or an empty string when the orbit has none.
     */
    fun getCorrectApiUrl(orbit: Orbit): String {
        return if (orbit.streamsApiUrl.isNotEmpty()) orbit.streamsApiUrl else ""
    }
}
