/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): whether an ad may be skipped. */
package com.yandex.mobile.ads.instream.model;

public class MediaFile {
    private final SkipInfo skipInfo;

    public MediaFile(SkipInfo skipInfo) {
        this.skipInfo = skipInfo;
    }

    public SkipInfo getSkipInfo() {
        return skipInfo;
    }

    public static class SkipInfo {
        private final boolean skippable;
        private final long skipOffset;

        /** skipOffset in milliseconds. */
        public SkipInfo(boolean skippable, long skipOffset) {
            this.skippable = skippable;
            this.skipOffset = skipOffset;
        }

        public boolean isSkippable() {
            return skippable;
        }

        public long getSkipOffset() {
            return skipOffset;
        }
    }
}
