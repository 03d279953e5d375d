/*
 * Declares the player operations that a panel or presenter relies on. These cover playback control
 * (start, pause, stop, next, previous and seeking), state and last-error queries, a progress
 * timer, and position and buffering queries. Volume, text subtitles, quality and caption
 * selection, attaching a PlayerView for display, and release are also declared. prepareVideo takes
 * the source data, optional DRM information and load-control properties, plus flags for playing as
 * soon as ready and for keeping the player alive.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public interface VideoPlayerView {

    void stopTimer();

    ErrorPlayer getLastError();

    void stop();

    void start();

    VideoPlayer.State getCurrentState();

    void setState(VideoPlayer.State state);

    public void pause();

    public void next();

    public void previous();

    public void startTimer();

    public boolean getBufferingSate();

    public long getBufferedPosition();

    public long getCurrentPosition();

    public void setVolumeEnabled(boolean isMuted);

    VolumeState getVolumeState();

    public void sendTimeInfoToVideoPanel();

    void enableTextSubtitle();

    void disableTextSubtitle();

    void seekTo(long timeMs);

    void seekTo(PlaybackPosition playbackPosition);

    List<Quality> getAvailableQualities();

    List<Caption> getAvailableCaptions();

    Quality getQuality();

    int getCurrentWindowIndex();

    boolean setQuality(Quality quality);

    void setCaptions(Caption caption);

    void setDisplay(PlayerView playerView);

    long getDuration();

    void prepareVideo(Context applicationContext, boolean isPlayWhenReady, boolean keepAlive,
                      SourceInfo mediaData,
                      @Nullable DrmInfo drmInfo,
                      LoadControlsProperties loadControlsProperties);

    public int getBitrate();

    public long getBandwidth();

    void release();
}
