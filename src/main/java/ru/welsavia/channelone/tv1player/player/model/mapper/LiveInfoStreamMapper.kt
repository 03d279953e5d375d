/*
 * Turns the API's format, session, stream list, advert stream and CDN domain into one
 * LiveStreamInfo. map first checks the format and the stream list. It then runs the three playlist
 * builders. Each builder picks its URL source by format, appends the session token through
 * addToken and substitutes the CDN placeholder through replaceMustacheCdnDomainInUrl. The advert
 * URL lists and the three time offsets are copied alongside, and the finished object is logged
 * before it is returned. Failures surface as StreamFormatInfoException or EmptyUrlsQueueException.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.ApiFormat
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal object LiveInfoStreamMapper {
    @JvmStatic
    fun map(
        format: ApiFormat?,
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?,
        cdnDomain: String?,
    ): LiveStreamInfo {

        // A null format or a null list stops mapping at once with an API error code, while the
        // session, advert stream and CDN domain may all be null.
        format ?: throw StreamFormatInfoException(ErrorCodeType.API0DE, "Unknown api format")
        liveStreamList
            ?: throw StreamFormatInfoException(ErrorCodeType.API1EM, "Empty live stream list")

        // A null session leaves the token null, so addToken returns the URLs without any token
        // parameter.
        val sessionTokenValue = session?.session

        val hlsUrls = processHlsPlayList(format, liveStreamList, sessionTokenValue, cdnDomain)
        val mpdPlusUrls =
            processMpdpPlayList(format, liveStreamList, sessionTokenValue, cdnDomain)
        val mpdUrls =
            processMpdPlayList(format, liveStreamList, sessionTokenValue, cdnDomain)

        // Only lists that are all empty fail here. A CHANNEL_ONE item with no URL still yields an
        // empty string, so a list such as [""] passes this check.
        if (hlsUrls.isEmpty() && mpdUrls.isEmpty() && mpdPlusUrls.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        return LiveStreamInfo(
            geo = liveStreamList.geo ?: "",
            country = liveStreamList.country ?: "",
            liveHlsStreamPlaylist = hlsUrls,
            liveMpdStreamPlaylist = mpdUrls,
            liveMpdpStreamPlaylist = mpdPlusUrls,
            preRollUrl = processPreRollUrl(advertStream),
            pauseRollUrl = processPauseRollUrl(advertStream),
            midRollUrl = processMidRollUrl(advertStream),
            hlsTimeStampDeltaMs = (liveStreamList.hlsTimeStampDelta?.toLong() ?: 0) * 1000,
            dashTimeStampDeltaMs = (liveStreamList.dashTimeStampDelta?.toLong() ?: 0) * 1000,
            timeZoneMs = (liveStreamList.clientTimezoneDelta?.toLong() ?: 0) * 1000,
        ).also { liveStreamInfo ->
            Loggi.w(liveStreamInfo.toString())
        }
    }

    /**
     * A missing advert stream or ad list gives an empty list rather than null, and the mid-roll
     * and pause-roll helpers below behave the same way.
     */
    fun processPreRollUrl(stream: AdvertStream?): List<String> {
        return stream?.adList?.preRollUrl ?: mutableListOf()
    }

    fun processMidRollUrl(stream: AdvertStream?): List<String> {
        return stream?.adList?.midRollUrl ?: mutableListOf()
    }

    fun processPauseRollUrl(stream: AdvertStream?): List<String> {
        return stream?.adList?.pauseRollUrl ?: mutableListOf()
    }

    fun processHlsPlayList(
        format: ApiFormat,
        liveStreamList: LiveStreamList,
        sessionTokenValue: String?,
        cdnDomain: String?,
    ): MutableList<String> {

        var urls = mutableListOf<String>()
        // For CHANNEL_ONE this takes the hls field of each item, keeping one entry per item. For
        // CTC it takes the flat hls list and drops its null entries. Any other format returns an
        // empty list.
        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                urls = liveStreamList.items
                    ?.toList()
                    ?.map {
                        // A null item or a null hls value becomes an empty string here rather than
                        // being dropped.
                        addToken(it?.hls, sessionTokenValue).replaceMustacheCdnDomainInUrl(cdnDomain)
                    }
                    ?.toMutableList() ?: mutableListOf()
            }
            ApiFormat.CTC -> {
                urls = liveStreamList.hls
                    ?.filterNotNull()
                    ?.map {
                        addToken(it, sessionTokenValue).replaceMustacheCdnDomainInUrl(cdnDomain)
                    }
                    ?.toMutableList() ?: mutableListOf()
            }
            else -> Unit
        }
        return urls
    }

    /**
     * Uses the same selection as processHlsPlayList, reading mpd from the items for CHANNEL_ONE or
     * from the mpd list for CTC.
     */
    fun processMpdPlayList(
        format: ApiFormat,
        liveStreamList: LiveStreamList,
        dashSessionToken: String?,
        mustacheCdnDomain: String?
    ): MutableList<String> {
        var urls = mutableListOf<String>()
        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                urls = liveStreamList.items
                    ?.toList()
                    ?.map {
                        addToken(it?.mpd, dashSessionToken)
                            .replaceMustacheCdnDomainInUrl(mustacheCdnDomain)
                    }
                    ?.toMutableList()
                    ?: mutableListOf()
            }
            ApiFormat.CTC -> {
                urls = liveStreamList.mpd
                    ?.filterNotNull()
                    ?.map {
                        addToken(
                            it, dashSessionToken
                        ).replaceMustacheCdnDomainInUrl(mustacheCdnDomain)
                    }
                    ?.toMutableList()
                    ?: mutableListOf()
            }
            else -> Unit
        }

        return urls
    }

    /**
     * Uses the same selection again for the mpdp field of the items or the mpdp list.
     */
    fun processMpdpPlayList(
        format: ApiFormat,
        liveStreamList: LiveStreamList,
        drmSessionToken: String?,
        mustacheCdnDomain: String?
    ): MutableList<String> {
        var urls = mutableListOf<String>()

        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                urls = liveStreamList.items
                    ?.toList()
                    ?.map { addToken(it?.mpdp, drmSessionToken).replaceMustacheCdnDomainInUrl(mustacheCdnDomain) }
                    ?.toMutableList()
                    ?: mutableListOf()
            }
            ApiFormat.CTC -> {
                urls = liveStreamList.mpdp
                    ?.filterNotNull()
                    ?.map { addToken(it, drmSessionToken).replaceMustacheCdnDomainInUrl(mustacheCdnDomain) }
                    ?.toMutableList()
                    ?: mutableListOf()
            }
            else -> Unit
        }

        return urls
    }

    /**
     * For example, url "a.m3u8?t1=x" with token "abc" gives "a.m3u8?t1=x&s=abc", and "a.mpd" gives
     * "a.mpd?s=abc". The token is appended exactly as given, without encoding.
     */
    fun addToken(url: String?, token: String?): String {
        return when {
            // With no token the URL comes back unchanged, or as an empty string if it is null, and
            // a warning is logged for each such URL.
            token.isNullOrEmpty() -> url.also { Loggi.w("SESSION", "Hls session value is null or empty") }.orEmpty()
            url.isNullOrEmpty() -> ""
            else -> if (url.contains("?")) "$url&s=$token" else "$url?s=$token"
        }
    }

  /* Api sends urls with the next template
   * {{cdn_domain}}/live/ott/first_50-hq/chunks.m3u8?t1=xxx&t2=yyy&l=xxx
   * We have to replace {{cdn_domain}} value from config to live stream url */
    fun String.replaceMustacheCdnDomainInUrl(cdnDomain: String?): String {
        // A null domain leaves the string untouched. Otherwise every occurrence of the placeholder
        // is replaced, in any letter case.
        return cdnDomain?.let { this.replace("{{cdn_domain}}", it, ignoreCase = true) } ?: this
    }
}
