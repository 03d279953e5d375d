package ru.welsavia.channelone.tv1player.player;

/**
 * Extended by ValvoroTvPlayerApi, so every player API must report a bitrate.
 */
public interface StatisticMethods {

    int getBitrate();
}
