/*
 * Wraps the Tracking entries read from a "CustomTracking" extension; the convert strategy keeps
 * only entries with an allowed event and a non-empty URL.
 */
package ru.welsavia.admodule.parse;

import java.util.List;

final class AdFoxCustomTrackingExtension implements Vast.Ad.Extension {
    final List<Vast.Ad.Tracking> customTrackings;

    AdFoxCustomTrackingExtension(List<Vast.Ad.Tracking> customTrackings) {
        this.customTrackings = customTrackings;
    }

    @Override
    public String toString() {
        return "AdFoxCustomTrackingExtension {\n" +
                "customTrackings=" + customTrackings +
                "\n}";
    }
}
