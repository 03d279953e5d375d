/*
 * Getters a real-time tracker reads about the current stream, CDN use, watch time and bitrate;
 * SimpleRtTracker declares them but leaves them to subclasses.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

public interface RtTrackerEvents {

    String getSteamUrl();

    String getVideoType();

    int getVideoId();

    String getCurrentCdn();

    int getSummaryWatchTime();

    int getTimeFromStartWatching();

    long getBitrate();

    String getCdnList();

    String getCdnSwitches();

    String getCdnBufferings();

    String getCdnError();

    String getCdnBandwidth();

    String getPlayingVideoFormat();
}
