/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a creative's media file. */
package com.yandex.mobile.ads.video.models.ad;

public class MediaFile {
    private final String id;
    private final String uri;
    private final String mimeType;
    private final int width;
    private final int height;
    private final int bitrate;

    public MediaFile(String id, String uri, String mimeType, int width, int height, int bitrate) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }
}
