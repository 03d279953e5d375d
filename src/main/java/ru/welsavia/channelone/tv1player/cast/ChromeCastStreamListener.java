/*
 * Callback for Chromecast stream start and stop events, with a shared no-op singleton
 * implementation that ignores both.
 */
package ru.welsavia.channelone.tv1player.cast;

public interface ChromeCastStreamListener {
    void onStreamStart();

    void onStreamStop();

    final class Empty implements ChromeCastStreamListener {

        public static final Empty INSTANCE = new Empty();

        @Override
        public void onStreamStart() {
            // EMPTY
        }

        @Override
        public void onStreamStop() {
            // EMPTY
        }
    }
}
