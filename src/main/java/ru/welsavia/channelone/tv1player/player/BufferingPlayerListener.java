/*
 * Reports two separate buffering phases, each as a start/end pair: the init pair and the plain
 * pair. The nested Empty singleton implements every method as a no-op, so callers can hold it as a
 * non-null default instead of checking for null.
 */
package ru.welsavia.channelone.tv1player.player;

public interface BufferingPlayerListener {

    void initBufferingStart();

    void initBufferingEnd();

    void bufferingStart();

    void bufferingEnd();

    final class Empty implements BufferingPlayerListener {
        public static final Empty INSTANCE = new Empty();

        @Override
        public void initBufferingStart() {

        }

        @Override
        public void initBufferingEnd() {

        }

        @Override
        public void bufferingStart() {

        }

        @Override
        public void bufferingEnd() {

        }
    }
}
