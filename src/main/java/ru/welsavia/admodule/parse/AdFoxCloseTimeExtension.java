/*
 * Holds the raw "skipTime2" extension text, which the convert strategy parses as hh:mm:ss into the
 * close time in milliseconds.
 */
package ru.welsavia.admodule.parse;

final class AdFoxCloseTimeExtension implements Vast.Ad.Extension {
    final String closeTime;

    AdFoxCloseTimeExtension(String skipTime) {
        closeTime = skipTime;
    }

    @Override
    public String toString() {
        return "AdFoxCloseTimeExtension {\n" +
                "closeTime='" + closeTime + '\'' +
                "\n}";
    }
}
