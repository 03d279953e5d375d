/*
 * Parses a "controls" extension value into an int; the convert strategy shows controls only when
 * it equals 1.
 */
package ru.welsavia.admodule.parse;

final class AdFoxControlsVisibilityExtension implements Vast.Ad.Extension {
    final int controlsVisibility;

    AdFoxControlsVisibilityExtension(String controls) {
        int st;
        try {
            st = Integer.valueOf(controls);
        } catch (Exception e) {
            e.printStackTrace();
            // Any text that does not parse as an integer, including null, falls back to 1, so
            // controls stay visible.
            st = 1;
        }

        controlsVisibility = st;
    }

    @Override
    public String toString() {
        return "AdFoxControlsVisibilityExtension {\n" +
                "controlsVisibility='" + controlsVisibility + '\'' +
                "\n}";
    }
}
