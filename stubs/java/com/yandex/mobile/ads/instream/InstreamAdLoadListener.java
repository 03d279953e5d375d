/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): a load's answer. */
package com.yandex.mobile.ads.instream;

public interface InstreamAdLoadListener {
    void onInstreamAdLoaded(InstreamAd ad);

    void onInstreamAdFailedToLoad(String reason);
}
