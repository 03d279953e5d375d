/*
 * Builds linear ad creatives from two sources, an XML ad node and an SDK creative, and turns both
 * into the same Linear model with times in seconds. Each factory collects tracking events, media
 * files and click entries into mutable lists. It then sets the VPAID, MRAID and video flags from
 * the media file types. A Linear can later take in another Linear's tracking and click lists
 * through +=.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

abstract class Creative {
    class Linear(
        val trackingEvents: MutableList<TrackingEvent>,
        val mediaFiles: MutableList<MediaFile>,
        val videoClicks: MutableList<VideoClick>,
        val duration: Double,
        val adParameters: String,
        val hasVPAID: Boolean,
        val hasMRAID: Boolean,
        val hasVideo: Boolean,
        val skipOffset: Double
    ) : Creative() {
        /**
         * Only the tracking events and click entries of other are appended to this creative's
         * lists; media files, duration, flags and skip offset stay unchanged.
         */
        operator fun plusAssign(other: Linear) {
            trackingEvents.addAll(other.trackingEvents)
            videoClicks.addAll(other.videoClicks)
        }
    }

    companion object {
        fun createFromXml(parentNode: Node): Creative? {
            // Returns null when the parent has no Linear child.
            val linearNode = parentNode.atXPath("Linear") ?: return null

            // MARK:- Media files
            val mediaFiles = linearNode
                .xpath("MediaFiles/MediaFile")
                .map { MediaFile.createFromXml(it) }
                .toMutableList()

            // MARK:- Video clicks and tracking events
            val videoClicks = mutableListOf<VideoClick>()
            // A missing or blank Duration gives 0.0; it is read before the skip offset because a
            // percentage offset is scaled by it.
            val duration = linearNode.atXPath("Duration")?.text()?.timeInterval() ?: 0.0

            val trackingEvents = mutableListOf<TrackingEvent>()
            trackingEvents.addAll(
                linearNode
                    .xpath("TrackingEvents/Tracking")
                    .map { TrackingEvent.createFromXml(it) })
            videoClicks.addAll(
                linearNode
                    .xpath("VideoClicks/*")
                    .map { VideoClick.createFromXml(it) })
            // The skipoffset attribute is tried first, then a skipoffset child element, and
            // otherwise an empty string, which timeInterval turns into null and so 0.0.
            val skipOffsetS = linearNode.attributes?.getNamedItem("skipoffset")?.nodeValue
                ?: linearNode.atXPath("skipoffset")?.text() ?: ""
            val skipOffset =
                if (skipOffsetS.contains("%")) {
                    // A percentage is scaled by duration: "25%" with a 30-second duration gives
                    // 0.25 * 30 = 7.5 seconds; other values go through timeInterval, so "00:00:05"
                    // gives 5.0.
                    val rate = skipOffsetS.replace("%", "").toDouble() / 100
                    rate * duration
                } else {
                    skipOffsetS.timeInterval() ?: 0.0
                }

            val adParameters = linearNode.atXPath("AdParameters")?.text() ?: ""

            // MARK:- Result

            val vpaid =
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VPAID } != null
            val mraid =
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.MRAID } != null
            val video =
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VIDEO } != null

            return Linear(
                trackingEvents,
                mediaFiles,
                videoClicks,
                duration,
                adParameters,
                vpaid,
                mraid,
                video,
                skipOffset
            )
        }

        /**
         * Tracking events with an empty URL list are dropped and only the first URL of each event
         * is kept; ad parameters and skip offset are fixed to an empty string and 0.0.
         */
        fun createFromCreative(creative: com.yandex.mobile.ads.video.models.ad.Creative): Creative {
            // MARK:- Tracking events
            val mediaFiles =
                creative.trackingEvents.filter { it.value.isNotEmpty() }.mapValues { it.value.first() }
                    .map { TrackingEvent.createFromSet(it.key, it.value) }.toMutableList()
            // durationMillis is converted to seconds, e.g. 15000 gives 15.0.
            val duration = creative.durationMillis / 1000.0

            // MARK:- Media files
            val mediaFiles1 =
                creative.mediaFiles.map { MediaFile.createFromMediaFile(it) }.toMutableList()

            // MARK:- Video clicks
            val videoClicks = mutableListOf<VideoClick>()
            // A click-through entry is added only when the SDK gives a URL, so the click list may
            // be empty.
            if (creative.clickThroughUrl != null) {
                videoClicks.add(
                    VideoClick(
                        VideoClick.ClickType.through,
                        Uri.parse(creative.clickThroughUrl)
                    )
                )
            }


            // MARK:- Result

            val vpaid = mediaFiles1.firstOrNull { it.fileType == AdMediaFileType.VPAID } != null
            val mraid = mediaFiles1.firstOrNull { it.fileType == AdMediaFileType.MRAID } != null
            val video = mediaFiles1.firstOrNull { it.fileType == AdMediaFileType.VIDEO } != null

            return Linear(
                mediaFiles,
                mediaFiles1,
                videoClicks,
                duration,
                "",
                vpaid,
                mraid,
                video,
                0.0
            )
        }
    }
}
