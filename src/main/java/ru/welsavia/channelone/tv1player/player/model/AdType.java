/*
 * Enumerates the three ad slot kinds that the statistic callbacks take as their argument.
 */
package ru.welsavia.channelone.tv1player.player.model;

public enum AdType {
    PREROLL(),
    MIDROLL(),
    PAUSEROLL();

    AdType() {
    }
}
