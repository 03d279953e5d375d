/*
 * Reports ad buffering start and end and heartbeat time offsets; the nested Empty singleton
 * ignores every call, so it can be passed wherever a non-null listener is needed.
 */
package ru.welsavia.channelone.tv1player.player;

public interface AdEventsListener {

    void onBuffering(boolean isStart);

    void heartbeat(int timeOffset);

    final class Empty implements AdEventsListener {
        public static final Empty INSTANCE = new Empty();

        @Override
        public void onBuffering(boolean isStart) {

        }

        @Override
        public void heartbeat(int timeOffset) {

        }
    }
}
