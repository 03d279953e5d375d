/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a linear creative. */
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;
import java.util.Map;

public class Creative {
    private final Map<String, List<String>> trackingEvents;
    private final long durationMillis;
    private final List<MediaFile> mediaFiles;
    private final String clickThroughUrl;

    public Creative(Map<String, List<String>> trackingEvents, long durationMillis, List<MediaFile> mediaFiles,
                    String clickThroughUrl) {
        this.trackingEvents = trackingEvents;
        this.durationMillis = durationMillis;
        this.mediaFiles = mediaFiles;
        this.clickThroughUrl = clickThroughUrl;
    }

    /** The URLs of each VAST tracking event ("start", "firstQuartile", …). */
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
