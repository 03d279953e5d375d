/*
 * Stand-in for the Yandex mobile ads library (see InstreamAdLoader): the ad break under the name
 * its callers use, with its ad (a()) and its place in the VMAP (c()).
 */
package com.yandex.mobile.ads.instream.model;

import com.yandex.mobile.ads.instream.InstreamAdBreak;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

public class b implements InstreamAdBreak {
    private final InstreamAdItem item;
    private final AdBreak adBreak;

    public b(InstreamAdItem item, AdBreak adBreak) {
        this.item = item;
        this.adBreak = adBreak;
    }

    public InstreamAdItem a() {
        return item;
    }

    public AdBreak c() {
        return adBreak;
    }
}
