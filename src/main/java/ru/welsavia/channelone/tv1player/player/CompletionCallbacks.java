/*
 * Receives the player's lifecycle events: main-video start, completion and error; started, paused,
 * completed and error events for pre-rolls, mid-rolls and pause-rolls, with each start carrying
 * the ad id; blackout start and finish with their flags; mute; play, pause, quality and subtitle
 * clicks; the quality list to display; and the stream player being enabled or disabled.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.List;

public interface CompletionCallbacks {

    void onStartMainVideo();
    void onMainVideoPlaybackCompleted();
    void onMainVideoPlaybackError();

    void onTryToShowPreRoll();
    void onPreRollStarted(String adId);
    void onPreRollPaused();
    void onPreRollCompleted();
    void onPreRollError();

    void onMidRollStarted(String adId);
    void onMidRollPaused();
    void onMidRollCompleted();
    void onMidRollError();

    void onPauseRollStarted(String adId);
    void onPauseRollPaused();
    void onPauseRollCompleted();
    void onPauseRollError();

    void onBlackoutStart(boolean isDrmError);
    void onBlackoutFinish(boolean needReplayLiveStream);

    void onMute(boolean enabled);

    void onPlayClick();
    void onPauseClick();

    void onQualityClick();
    void showQualityControl(List qualityList);

    void onSubtitlesClick();

    void onStreamPlayerEnabled();
    void onStreamPlayerDisabled(boolean needSaveState);
}
