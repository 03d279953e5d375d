/*
 * Turns a LiveStreamInfo into an ordered queue of stream sources and hands them out one at a time,
 * retrying each source before moving on. The queue is built once at construction and groups
 * sources by format in srcOrder order. getActualStreamData repeats the head and then removes it,
 * and isNeedDrmInfo inspects whatever the head is now.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList

import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver(
        private val liveStreamInfo: LiveStreamInfo,
        private val srcOrder: List<VideoType>,
        private val maxTriesForOneUrl: Int
) {
    /**
     * Filled once; entries are only removed later and never added.
     */
    private val urlsQueue: LinkedList<SourceInfo> = createStreamUrlsQueue()
    private var currentStreamDataRuns = 1

    fun createStreamUrlsQueue(): LinkedList<SourceInfo> {
        val urlList = LinkedList<SourceInfo>()
        // Formats other than MPDP, MPD and HLS add nothing, and a format listed twice adds its
        // sources twice.
        srcOrder.forEach { streamFormat ->
            when (streamFormat) {
                VideoType.MPDP -> urlList.addAll(
                        StreamDataMapper.mapMpdpUrls(
                                liveStreamInfo.liveMpdpStreamPlaylist,
                                liveStreamInfo.dashTimeStampDeltaMs,
                                liveStreamInfo.timeZoneMs
                        )
                )
                VideoType.MPD -> urlList.addAll(
                        StreamDataMapper.mapMpdUrls(
                                liveStreamInfo.liveMpdStreamPlaylist,
                                liveStreamInfo.dashTimeStampDeltaMs,
                                liveStreamInfo.timeZoneMs
                        )
                )
                VideoType.HLS -> urlList.addAll(
                        StreamDataMapper.mapHlsUrls(
                                liveStreamInfo.liveHlsStreamPlaylist,
                                liveStreamInfo.hlsTimeStampDeltaMs,
                                liveStreamInfo.timeZoneMs
                        )
                )
                else -> Loggi.w("Unsupported streaming format")
            }
        }

        return urlList
    }

    /**
     * With maxTriesForOneUrl = 3, the first two calls peek the head (counter 1→2→3) and the third
     * polls it and resets the counter to 1, so each source is returned three times. A value of 1
     * or less removes the head on every call.
     */
    fun getActualStreamData(): SourceInfo {
        // Callers check isUrlsQueueEmpty first or handle EmptyUrlsQueueException.
        if (isUrlsQueueEmpty()) throw EmptyUrlsQueueException("Stream error - urls queue is empty")
        val streamData = if (currentStreamDataRuns < maxTriesForOneUrl) {
            currentStreamDataRuns++
            urlsQueue.peek()
        } else {
            currentStreamDataRuns = 1
            urlsQueue.poll()
        }
        Loggi.d("Current live stream data is : $streamData")
        return streamData
    }

    fun isUrlsQueueEmpty(): Boolean = urlsQueue.isEmpty()

    /**
     * After the last try polls a source, this reflects the next source, not the one just returned.
     */
    fun isNeedDrmInfo(): Boolean = urlsQueue.peek()?.videoType == VideoType.MPDP

    fun getMidRollUrls() = liveStreamInfo.midRollUrl

    fun getPauseRollUrls() = liveStreamInfo.pauseRollUrl

    fun getPreRollUrls() = liveStreamInfo.preRollUrl
}
