/*
 * Declares four video type constants, one of them UNKNOWN, with no further data.
 */
package ru.welsavia.channelone.tv1player.player.model;

public enum VideoType {
    HLS(),
    MPD(),
    MPDP(),
    UNKNOWN();

    VideoType() {
    }
}
