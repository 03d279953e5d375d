/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a loaded ad, its breaks. */
package com.yandex.mobile.ads.instream;

import java.util.List;

public class InstreamAd {
    private final List<InstreamAdBreak> adBreaks;

    public InstreamAd(List<InstreamAdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    public List<InstreamAdBreak> getAdBreaks() {
        return adBreaks;
    }
}
