/*
 * Stand-in for the Yandex mobile ads library's instream loader, which no registry serves, over an
 * ad network that can't be reached here. It loads no ads of its own: a load fails with "No ads",
 * unless a test's own call to setNextAd hands it the ad that the next load gives. The answer comes
 * on the main thread, after the caller has set its listener.
 */
package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstreamAdLoader {
    private static InstreamAd nextAd;

    private InstreamAdLoadListener listener;

    public InstreamAdLoader(Context context) {
    }

    /** For a test: the ad that the next load gives. */
    public static void setNextAd(InstreamAd ad) {
        nextAd = ad;
    }

    public void setInstreamAdLoadListener(InstreamAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadInstreamAd(Context context, InstreamAdRequestConfiguration configuration) {
        InstreamAd ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                listener.onInstreamAdFailedToLoad("No ads");
            } else {
                listener.onInstreamAdLoaded(ad);
            }
        });
    }
}
