/*
 * Builds a live-stream PlayerDataSource by merging a filled PlayerConfiguration with per-stream
 * inputs: the source, DRM, geo data and an orbit-dependent data source. That data source supplies
 * the ad-injection schedule URL and the restrictions API URL. Ad lists are gathered first from the
 * configuration's ad objects and then from the stream resolver's URLs. One Retrofit client, built
 * with the configuration's timeouts, is shared by the ad-injection and restrictions repositories.
 * The restrictions repository exists only when the mapped restrictions info is valid.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {


    /**
     * Соединяет данные из [LiveStreamInfoResolver] и конфигурационные данные
     * [PlayerConfiguration] для создания полноценного [PlayerDataSource]
     */
    @JvmStatic
    fun mapDataToLivePlayerDataSource(
            liveStreamInfoResolver: LiveStreamInfoResolver?,
            sourceInfo: SourceInfo,
            drmInfo: DrmInfo?,
            playerConfiguration: PlayerConfiguration,
            isLive: Boolean,
            geoInfo: GeoInfo?,
            dataSource: OrbitDependentlyDataSource?,
            secondaryApiErrorListener: SecondaryApiErrorListener,
            isPreviewEnabled: Boolean
    ): PlayerDataSource {

        // Built first because the same RestrictionsApiInfo is stored in the result and also
        // decides whether a restrictions repository is created.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, dataSource)

        // The timeouts come from the configuration; before populateWithRemoteConfig runs, both are
        // still 0 rather than the 10000 and 15000 fallbacks.
        val retrofit = RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), playerConfiguration.connectTimeout.toLong(), playerConfiguration.readTimeout.toLong())

        // Each ad kind has its own list, so configuration entries and resolver URLs are appended
        // to it in that order.
        val prerollList = ArrayList<AdObject>()
        val midrollList = ArrayList<AdObject>()
        val pauseRollList = ArrayList<AdObject>()
        val postrollList = ArrayList<AdObject>()

        // Entries whose toAdObject returns null are dropped. A null adObjectsEntry or a null
        // per-kind list adds nothing.
        playerConfiguration.adObjectsEntry?.let { adObjectsEntry ->
            adObjectsEntry.prerolls?.forEach { adObjectSimpleEntry ->
                adObjectSimpleEntry.toAdObject()?.let { prerollList.add(it) }
            }
            adObjectsEntry.midrolls?.forEach { adObjectSimpleEntry ->
                adObjectSimpleEntry.toAdObject()?.let { midrollList.add(it) }
            }
            adObjectsEntry.pauserolls?.forEach { adObjectSimpleEntry ->
                adObjectSimpleEntry.toAdObject()?.let { pauseRollList.add(it) }
            }
        }

        // Resolver URLs are appended after the configuration entries, each wrapped as
        // AdObject.Modern, and a null resolver skips all three loops. Example: two configured
        // prerolls plus one resolver URL give three items, with the resolver URL last.
        liveStreamInfoResolver?.getPreRollUrls()?.forEach { preRollUrl ->
            prerollList.add(AdObject.Modern(preRollUrl))
        }

        liveStreamInfoResolver?.getMidRollUrls()?.forEach { midRollUrl ->
            midrollList.add(AdObject.Modern(midRollUrl))
        }

        liveStreamInfoResolver?.getPauseRollUrls()?.forEach { pauseRollUrl ->
            pauseRollList.add(AdObject.Modern(pauseRollUrl))
        }

        // A null title or adfoxGetIdUrl becomes an empty string, and a null geoInfo becomes an
        // empty GeoInfo. isLive sets isAutoPlaybackMainVideo and isPreviewEnabled sets
        // isFirstStart.
        return PlayerDataSource(
                sourceInfo = sourceInfo,
                drmInfo = drmInfo,
                videoId = 0,
                title = playerConfiguration.videoTitle ?: "",
                isAutoPlaybackMainVideo = isLive,
                pauseRollDelay = playerConfiguration.pauseRollDelay,
                preRollUrls = prerollList,
                midRollUrls = midrollList,
                pauseRollUrls = pauseRollList,
                postRollUrls = postrollList,
                isUsingAdInjections = playerConfiguration.isUsingAdInjections,
                isAdSendCookies = playerConfiguration.isAdSendCookies,
                isPlayingInBackground = playerConfiguration.isPlayingInBackground,
                isFirstStart = isPreviewEnabled,
                needToShowProgressBar = playerConfiguration.isProgressBarVisible,
                adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
                advertInjectionsRepository = getAdvertInjectionsRepository(retrofit, dataSource, secondaryApiErrorListener),
                restrictionsRepository = getRestrictionsRepository(retrofit, restrictionsApiInfo, secondaryApiErrorListener),
                adScheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod,
                adMidrollTimeout = playerConfiguration.midrollOnStartTimeout,
                geoInfo = geoInfo ?: GeoInfo.createEmptyGeoInfo(),
                restrictionsApiInfo = restrictionsApiInfo,
                loadControlsProperties = mapLoadControlSettings(playerConfiguration),
                isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    private fun mapLoadControlSettings(configuration: PlayerConfiguration): LoadControlsProperties {
        return LoadControlsProperties(
                minBufferMs = configuration.minBufferSec,
                maxBufferMs = configuration.maxBufferSec,
                bufferForPlaybackMs = configuration.bufferForPlaybackSec,
                bufferForPlaybackAfterRebufferMs = configuration.bufferAfterRebufferSec
        )
    }

    private fun getAdvertInjectionsRepository(
            retrofit: Retrofit,
            dataSource: OrbitDependentlyDataSource?,
            secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository {
        // With no orbit data source the schedule URL is null, but it is still passed on, so this
        // method returns a repository in every case.
        val scheduleUrl = dataSource?.adInjectionsScheduleUrl
        return AdvertInjectionsRepository.createInstance(retrofit, scheduleUrl, secondaryApiErrorListener)
    }

    private fun getRestrictionsRepository(
            retrofit: Retrofit, apiInfo: RestrictionsApiInfo,
            secondaryApiErrorListener: SecondaryApiErrorListener
    ): RestrictionsRepository? {
        // Returns null instead of a repository when the info fails isValid, so users of the data
        // source must cope with a missing restrictions repository.
        return if (apiInfo.isValid()) {
            // Combines the single URL with the list; on the path through mapRestrictionsApiInfo
            // the list is always empty.
            val apiUrls: List<String> = CollectionUtils.createValidList(apiInfo.restrictionsApiUrl, apiInfo.restrictionsApiUrls)
            RestrictionsRepository.createInstance(retrofit, apiUrls, secondaryApiErrorListener)
        } else null
    }


    /**
     * Возвращает период обновления данных по ограничениям (геоблокировкам).
     */
    fun getRestrictionRefreshPeriod(configuration: PlayerConfiguration?): Long {
        // A null configuration or a period below 10000 falls back to 60000. For example, 5000
        // gives 60000 and 30000 stays 30000, and an unpopulated configuration holding 0 also gets
        // 60000.
        return if (configuration != null && configuration.restrictionsRefreshPeriod >= 10000) {
            configuration.restrictionsRefreshPeriod
        } else 60000
    }

    /**
     * Информация для [RestrictionsRepository]
     * формируется на основе данных из [PlayerConfiguration] и ответа от orbit-a
     */
    private fun mapRestrictionsApiInfo(configuration: PlayerConfiguration?, dataSource: OrbitDependentlyDataSource?): RestrictionsApiInfo {
        val refreshPeriod = getRestrictionRefreshPeriod(configuration)

        // The API URL comes from the orbit data source, not from the configuration's
        // restrictionsApiUrl, and is empty when there is none. Only the replacement URL and the
        // refresh period come from the configuration.
        return RestrictionsApiInfo(
                restrictionsApiUrl = dataSource?.adRestrictionsApiUrl ?: "",
                restrictionsApiUrls = emptyList(),
                restrictionsReplacementUrl = configuration?.restrictionsReplacementUrl ?: "",
                restrictionsRefreshPeriod = refreshPeriod
        )
    }
}
