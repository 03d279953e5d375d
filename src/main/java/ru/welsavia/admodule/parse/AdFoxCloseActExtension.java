/*
 * Carries the close action parsed from a "closeAct" extension; the convert strategy copies it into
 * VideoAdInfo, where PAUSE is the default.
 */
package ru.welsavia.admodule.parse;

import ru.welsavia.admodule.AdCloseEnum;

final class AdFoxCloseActExtension implements Vast.Ad.Extension {
    final AdCloseEnum closeAct;

    AdFoxCloseActExtension(AdCloseEnum closeAct) {
        this.closeAct = closeAct;
    }

    @Override
    public String toString() {
        return "AdFoxCloseActExtension {\n" +
                "closeAct='" + closeAct.toString() + '\'' +
                "\n}";
    }
}
