/*
 * Control contract for a player: setDisplay attaches an ExoPlayer PlayerView, start begins
 * playback from a data source with statistics callbacks and an EPG provider, and pause, resume and
 * stop then drive it. Getters expose the state, playback position, window index and quality, and
 * setQuality reports a boolean result.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.PlayerView;

import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;

public interface ValvoroTVPlayerView {

    void setDisplay(PlayerView videoPlayerView);

    void start(PlayerDataSource playerDataSource,
               boolean needToToggleControls,
               ValvoroStatiscticCallbacks valvoroStatiscticCallbacks,
               EpgProvider epgProvider);

    void pause();

    void resume();

    void stop();

    VideoPlayer.State getState();

    long getCurrentPlaybackPosition();
    int getCurrentWindowIndex();
    Quality getQuality();

    boolean setQuality(Quality quality);
}
