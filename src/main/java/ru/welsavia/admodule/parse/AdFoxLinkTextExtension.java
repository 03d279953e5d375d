/*
 * Holds the "linkTxt" extension text, which the convert strategy copies unchanged into the link
 * text of VideoAdInfo.
 */
package ru.welsavia.admodule.parse;

final class AdFoxLinkTextExtension implements Vast.Ad.Extension {
    final String linkText;

    AdFoxLinkTextExtension(String linkText) {
        this.linkText = linkText;
    }

    @Override
    public String toString() {
        return "AdFoxLinkTextExtension {\n" +
                "linkTxt='" + linkText + '\'' +
                "\n}";
    }
}
