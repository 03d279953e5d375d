/*
 * Holds the raw "startTime" extension text, which the convert strategy parses as hh:mm:ss into the
 * start time in milliseconds.
 */
package ru.welsavia.admodule.parse;

final class AdFoxStartTimeExtension implements Vast.Ad.Extension {
    final String startTime;

    AdFoxStartTimeExtension(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "AdFoxStartTimeExtension {\n" +
                "startTime='" + startTime + '\'' +
                "\n}";
    }
}
