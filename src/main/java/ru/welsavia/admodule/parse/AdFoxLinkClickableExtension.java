/*
 * Holds the raw "isClickable" extension text; the convert strategy treats exactly "1" as clickable
 * and any other value, or null, as not.
 */
package ru.welsavia.admodule.parse;

final class AdFoxLinkClickableExtension implements Vast.Ad.Extension {
    final String isClickable;

    AdFoxLinkClickableExtension(String isClickable) {
        this.isClickable = isClickable;
    }

    @Override
    public String toString() {
        return "AdFoxLinkClickableExtension {\n" +
                "isClickable='" + isClickable + '\'' +
                "\n}";
    }
}
