/*
 * Holds a "skipAd" extension URL, which the convert strategy later turns into a skipAd tracking
 * entry.
 */
package ru.welsavia.admodule.parse;

final class AdFoxSkipAdEventExtension implements Vast.Ad.Extension {
    final String skipAd;

    AdFoxSkipAdEventExtension(String skipAd) {
        this.skipAd = skipAd;
    }

    @Override
    public String toString() {
        return "AdFoxSkipAdEventExtension {\n" +
                "skipAd='" + skipAd + '\'' +
                "\n}";
    }
}
