/*
 * Enumerates nine tracker timer states, from CREATED through playback phases to BLACKOUT.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model;

public enum TimerState {
    CREATED,
    INIT,
    PREPARING,
    BUFFERING,
    AD,
    PAUSED,
    MAIN_CONTENT,
    NULL,
    BLACKOUT
}
