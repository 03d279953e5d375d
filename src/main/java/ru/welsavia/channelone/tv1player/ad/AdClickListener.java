/*
 * Callback contract that receives a URL string when an ad is clicked.
 */
package ru.welsavia.channelone.tv1player.ad;

public interface AdClickListener {
    void onAdClicked(String url);
}
