/*
 * Holds the URL text of an "addClick" extension, which the convert strategy turns into an addClick
 * tracking entry.
 */
package ru.welsavia.admodule.parse;

final class AdFoxAdClickEventExtension implements Vast.Ad.Extension {
    final String addClick;

    AdFoxAdClickEventExtension(String addClick) {
        this.addClick = addClick;
    }

    @Override
    public String toString() {
        return "AdFoxAdClickEventExtension {\n" +
                "addClick='" + addClick + '\'' +
                "\n}";
    }
}
