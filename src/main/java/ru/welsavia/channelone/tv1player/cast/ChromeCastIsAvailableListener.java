/*
 * Callback that reports Chromecast availability as a boolean, plus a shared no-op singleton for
 * callers that need a non-null listener.
 */
package ru.welsavia.channelone.tv1player.cast;

public interface ChromeCastIsAvailableListener {
    void onChromeCastIsAvailableListener(boolean isAvailable);

    final class Empty implements ChromeCastIsAvailableListener {

        public static final Empty INSTANCE = new Empty();

        @Override
        public void onChromeCastIsAvailableListener(boolean isAvailable) {
            // EMPTY
        }
    }
}
