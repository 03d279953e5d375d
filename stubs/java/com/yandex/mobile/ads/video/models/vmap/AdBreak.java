/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a break's place in the VMAP. */
package com.yandex.mobile.ads.video.models.vmap;

public class AdBreak {
    private final String breakId;

    public AdBreak(String breakId) {
        this.breakId = breakId;
    }

    public String getBreakId() {
        return breakId;
    }
}
