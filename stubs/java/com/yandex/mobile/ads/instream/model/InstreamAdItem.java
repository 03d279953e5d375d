/*
 * Stand-in for the Yandex mobile ads library (see InstreamAdLoader): an ad of a break, its video
 * ad (b()) and the media file it plays (c()).
 */
package com.yandex.mobile.ads.instream.model;

import com.yandex.mobile.ads.video.models.ad.VideoAd;

public class InstreamAdItem {
    private final VideoAd videoAd;
    private final MediaFile mediaFile;

    public InstreamAdItem(VideoAd videoAd, MediaFile mediaFile) {
        this.videoAd = videoAd;
        this.mediaFile = mediaFile;
    }

    public VideoAd b() {
        return videoAd;
    }

    public MediaFile c() {
        return mediaFile;
    }
}
