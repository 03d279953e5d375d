/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a video ad as VAST gives it. */
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;
import java.util.Map;

public class VideoAd {
    private final String adTitle;
    private final String description;
    private final String adSystem;
    private final Map<String, List<String>> trackingEvents;
    private final List<Creative> creatives;

    public VideoAd(String adTitle, String description, String adSystem, Map<String, List<String>> trackingEvents,
                   List<Creative> creatives) {
        this.adTitle = adTitle;
        this.description = description;
        this.adSystem = adSystem;
        this.trackingEvents = trackingEvents;
        this.creatives = creatives;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getAdSystem() {
        return adSystem;
    }

    /** The URLs of each event ("impression", "error", …). */
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
