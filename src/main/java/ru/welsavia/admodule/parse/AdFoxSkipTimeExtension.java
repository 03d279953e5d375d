/*
 * Holds the raw "skipTime" extension text, which the convert strategy parses as hh:mm:ss into the
 * skip time in milliseconds.
 */
package ru.welsavia.admodule.parse;

final class AdFoxSkipTimeExtension implements Vast.Ad.Extension {
    final String skipTime;

    AdFoxSkipTimeExtension(String skipTime) {
        this.skipTime = skipTime;
    }

    @Override
    public String toString() {
        return "AdFoxSkipTimeExtension {\n" +
                "skipTime='" + skipTime + '\'' +
                "\n}";
    }
}
