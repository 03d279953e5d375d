/*
 * Connects a VideoPanel to a VideoPlayer. Panel clicks and touches are passed to the player and to
 * Callbacks, and player events come back to update the panel and are forwarded to Callbacks. start
 * records the resume position and autoplay flag, installs a VideoPlayerListener and prepares the
 * source; onPrepared then seeks and either starts or pauses playback. A main-thread Handler runs a
 * hide timer that removes the panel only while playback is STARTED. show and hide also tie the
 * volume to panel visibility: showing unmutes a muted player, and hiding mutes an enabled one.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class VideoPanelPresenter {

    public static final String TAG = "VideoPanelPresenter";

    /**
     * Events for the host. mCallbacks stays null until setCallbacks or start runs; from then on
     * setCallbacks keeps it non-null by putting emptyCallbacksListener in place of null.
     */
    public interface Callbacks {

        void onStart();

        void onError(Exception e);

        void onCompletion();

        void onPlayClick();

        void onPauseClick();

        void onQualityClick();

        void onSubtitlesClick();

        void showQualityControl(List list);

        void onMute(boolean isMute);

        /**
         * The arguments run current time then duration, the reverse of VideoPanel.setTimeInfo;
         * updateTimeInfo passes them in the matching order for each.
         */
        void updateTime(int currentTimeMs, int durationMs);

        void onInitBufferingStart();

        void onInitBufferingEnd();

        void onPauseAfterStart();
    }

    public final VideoPanel mVideoPanel;

    public final VideoPlayer mVideoPlayer;

    public Callbacks mCallbacks;

    /**
     * Bound to the main looper, so the hide timer always runs on the UI thread, whichever thread
     * posts it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Position to restore after preparation. The empty default means no seek, and prepareVideo is
     * told whether the position is non-empty.
     */
    public PlaybackPosition mPlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition();

    /**
     * When false, onPrepared pauses instead of starting and reports onPauseAfterStart.
     */
    public boolean mAutoPlayback = true;

    /**
     * While true, both interaction handlers show the seek state instead of the play, pause or stop
     * view.
     */
    public boolean mSeekInProgress = false;

    /**
     * The actions listener is registered right away, so panel input reaches this presenter even
     * before start runs.
     */
    public VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
        mVideoPanel.setActionsListener(new VideoPanelActionsListener());
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks == null ? emptyCallbacksListener : callbacks;
    }

    /**
     * Enables and shows the panel, then picks the state view from the player. While buffering, the
     * loading view wins over play or pause; other states, such as ADVERT, leave the current view
     * as it is. Then the hide timer restarts and a muted player is unmuted.
     */
    public void show() {
        mVideoPanel.enable();
        mVideoPanel.show();

        switch (mVideoPlayer.getCurrentState()) {
            case STOPPED:
                mVideoPanel.showStopState();
                break;
            case STARTED:
                if (mVideoPlayer.isBufferingActive()) {
                    mVideoPanel.showLoading();
                } else {
                    mVideoPanel.showPlayState();
                }
                break;
            case PAUSED:
                if (mVideoPlayer.isBufferingActive()) {
                    mVideoPanel.showLoading();
                } else {
                    mVideoPanel.showPauseState();
                }
                break;
            default:
        }

        startPanelTimer();

        if (mVideoPlayer.getVolumeState() == VolumeState.MUTED) {
            mVideoPlayer.setVolumeEnabled(true);
        }
    }

    /**
     * Only an ENABLED player is muted; any other volume state is left alone.
     */
    public void hide() {
        mVideoPanel.gone();
        mVideoPanel.disable();

        if (mVideoPlayer.getVolumeState() == VolumeState.ENABLED) {
            mVideoPlayer.setVolumeEnabled(false);
        }
    }

    /**
     * The position, autoplay flag and callbacks are stored before the listener is installed and
     * prepareVideo runs, so they are in place when the listener's onPrepared reads them. The panel
     * is shown in its empty state until the player reports preparing.
     */
    public void start(Context context,
                      SourceInfo sourceInfo,
                      PlaybackPosition playbackPosition,
                      boolean autoPlayback,
                      Callbacks callbacks,
                      DrmInfo drmInfo,
                      boolean isLive,
                      LoadControlsProperties loadControlsProperties) {

        Loggi.d(TAG, "Start playing video from video data: [" + sourceInfo + "]");

        mPlaybackPosition = playbackPosition;
        mAutoPlayback = autoPlayback;

        setCallbacks(callbacks);

        mVideoPanel.show();
        mVideoPanel.showEmptyState();

        mVideoPlayer.setCallbacksListener(new VideoPlayerListener());

        try {
            // The second argument is true only when a saved position exists; for example, an empty
            // PlaybackPosition passes false, and onPrepared then skips seekTo.
            mVideoPlayer.prepareVideo(context, !playbackPosition.isEmpty(), isLive, sourceInfo, drmInfo, loadControlsProperties);
        } catch (Exception ex) {
            // Exceptions are logged, then handled like a player error: stop and pass it on.
            Loggi.d(TAG, "start() error=" + ex.getMessage());
            stop();
            mCallbacks.onError(ex);
        }
    }

    /**
     * Clears the player's listener before stopping the player, then releases the panel and cancels
     * the hide timer. Completion, player errors and failed starts all end here.
     */
    public void stop() {
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.stop();
        mVideoPanel.release();
        stopPanelTimer();
    }

    /**
     * Delay of 3000 ms used by startPanelTimer; onStopInteractionWithPanel uses a shorter 1000 ms
     * delay after a seek.
     */
    private static final long HIDE_VIDEO_PANEL_AFTER_MILLIS = 3000L;

    /**
     * The state is checked when the timer fires, not when it is posted, so a pause in between
     * keeps the panel on screen.
     */
    public final Runnable mHidePanelTimer = new Runnable() {
        @Override
        public void run() {
            //Если проигрывание стоит на паузе, не имеет смысла скрывать панель при интервале
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.hide();
            }
        }
    };

    /**
     * Maps player events to panel views and host callbacks. start installs it and stop clears it.
     */
    public class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onPreparing() {
            Loggi.d(TAG, "onPreparing()");
            mVideoPanel.showLoading();
            mCallbacks.onInitBufferingStart();
        }

        @Override
        public void onPrepared() {
            Loggi.d(TAG, "onPrepared()");
            mVideoPanel.hideLoading();
            mCallbacks.onInitBufferingEnd();

            // The seek happens before the ADVERT check, so the saved position is applied even
            // while an ad holds playback; during ADVERT nothing is started or paused.
            if (!mPlaybackPosition.isEmpty()) {
                mVideoPlayer.seekTo(mPlaybackPosition);
            }

            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.ADVERT) {
                return;
            }

            // With autoplay, start is called only if the player is not already STARTED, so there
            // is no second start. Without autoplay, the hide timer is cancelled so the panel stays
            // on the paused player.
            if (mAutoPlayback) {
                if (mVideoPlayer.getCurrentState() != VideoPlayer.State.STARTED) {
                    mVideoPlayer.start();
                }
            } else {
                stopPanelTimer();
                mVideoPlayer.pause();
                mCallbacks.onPauseAfterStart();
            }
        }

        @Override
        public void onStarted() {
            Loggi.d(TAG, "onStarted()");
            mVideoPanel.showPlayState();
            startPanelTimer();
            mCallbacks.onStart();
        }

        @Override
        public void updateTimeInfo(int totalTime, int currentTime) {
            // Times are in milliseconds, and the log shows whole seconds by integer division:
            // current 65432 and total 120000 log as 65 / 120.
            Loggi.d(TAG, "updateTimeInfo() time info: " + currentTime / 1000 + " / " + totalTime / 1000);
            // The panel takes (total, current), while the host callback takes (current, total).
            mVideoPanel.setTimeInfo(totalTime, currentTime);
            mCallbacks.updateTime(currentTime, totalTime);
        }

        @Override
        public void onMute(boolean isMute) {
            Loggi.d(TAG, "onMute() mute = " + isMute);
            mVideoPanel.showMuteState(isMute);
            if (mCallbacks != null) {
                mCallbacks.onMute(isMute);
            }
        }

        @Override
        public void onPause() {
            Loggi.d(TAG, "pause");
            // Paused playback keeps the panel visible, so the hide timer is cancelled here and
            // onResume restarts it.
            mVideoPanel.showPauseState();
            stopPanelTimer();
        }

        @Override
        public void onResume() {
            Loggi.d(TAG, "play");
            mVideoPanel.showPlayState();
            startPanelTimer();
        }

        @Override
        public void onPlaybackComplete() {
            Loggi.d(TAG, "playback complete");
            // stop runs before the host is told, so the player is already detached and stopped
            // when onCompletion or onError fires.
            stop();
            mCallbacks.onCompletion();
        }

        @Override
        public void onError(Exception e) {
            Loggi.d(TAG, "video player error");
            stop();
            mCallbacks.onError(e);
        }

        @Override
        public void onSubtitlesChanged(Subtitle subtitles) {
            Loggi.d(TAG, "onSubtitlesChanged() to subtitles" + subtitles);
            mVideoPanel.setSubtitle(subtitles);
        }

        @Override
        public void onSubtitlesReceived(boolean isHasSubtitles) {
            Loggi.d(TAG, "onSubtitlesReceived()");
            mVideoPanel.hasSubtitles(isHasSubtitles);
        }
    }

    /**
     * Handles panel input. mCallbacks is null-checked here because the constructor installs this
     * listener before any Callbacks are set.
     */
    public class VideoPanelActionsListener implements VideoPanel.Actions {

        /**
         * Records whether the panel was visible when the current touch began; together with
         * needApplySeek it selects the short one-second hide after a seek.
         */
        public boolean startInteractionWithVisiblePanel;

        /**
         * Play is only reported to the host, which decides how to resume; pause is also applied to
         * the player directly.
         */
        @Override
        public void onPlayClick() {
            if (mCallbacks != null) {
                mCallbacks.onPlayClick();
            }
        }

        @Override
        public void onPauseClick() {
            if (mCallbacks != null) {
                mCallbacks.onPauseClick();
            }
            mVideoPlayer.pause();
        }

        @Override
        public void onQualityClick() {
            if (mCallbacks != null) {
                mCallbacks.onQualityClick();
                // Both quality calls sit inside the null check, so without callbacks the available
                // qualities are not fetched at all.
                mCallbacks.showQualityControl(mVideoPlayer.getAvailableQualities());
            }
        }

        @Override
        public void onSubtitlesClick() {
            if (mCallbacks != null) {
                mCallbacks.onSubtitlesClick();
            }

            VideoPlayer videoPlayer = mVideoPlayer;
            if (videoPlayer != null) {
                videoPlayer.selectNextSubtitle();
            }
        }

        /**
         * Cancels the hide timer for the whole touch so the panel cannot disappear during it, and
         * refreshes the state view. During STARTED or PAUSED buffering the loading view is left in
         * place.
         */
        @Override
        public void onStartInteractionWithPanel() {
            startInteractionWithVisiblePanel = mVideoPanel.isVisible();
            stopPanelTimer();

            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else {
                switch (mVideoPlayer.getCurrentState()) {

                    case STARTED:
                        if (!mVideoPlayer.isBufferingActive()) {
                            mVideoPanel.showPlayState();
                        }
                        break;
                    case PAUSED:
                        if (!mVideoPlayer.isBufferingActive()) {
                            mVideoPanel.showPauseState();
                        }
                        break;
                    case STOPPED:
                        mVideoPanel.showStopState();
                        break;
                    default:
                }
            }
        }

        /**
         * Each continue restarts the full countdown, but only while the panel is shown, so a
         * hidden panel gets no timer.
         */
        @Override
        public void onContinueInteractionWithPanel() {
            if (mVideoPanel.isVisible()) {
                startPanelTimer();
            }
        }

        /**
         * Only STARTED playback that is not buffering re-arms the hide timer. Paused or stopped
         * playback leaves the panel up with no timer, because the touch start cancelled it.
         */
        @Override
        public void onStopInteractionWithPanel(boolean needApplySeek) {

            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {

                if (!mVideoPlayer.isBufferingActive()) {

                    // Example: the panel was visible when the touch began and the touch ended with
                    // a seek, so the panel hides after 1000 ms instead of 3000. Otherwise the play
                    // state is shown and the normal 3000 ms timer restarts.
                    if (startInteractionWithVisiblePanel && needApplySeek) {
                        mHandler.removeCallbacks(mHidePanelTimer);
                        mHandler.postDelayed(mHidePanelTimer, 1000L);
                    } else {
                        mVideoPanel.showPlayState();
                        startPanelTimer();
                    }
                }
            }
        }
    }

    /**
     * removeCallbacks runs first so that at most one hide is pending; repeated calls push the
     * deadline back instead of stacking runs.
     */
    public final void startPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
        mHandler.postDelayed(mHidePanelTimer, HIDE_VIDEO_PANEL_AFTER_MILLIS);
    }

    public final void stopPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
    }

    public final Callbacks emptyCallbacksListener = new Callbacks() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onSubtitlesClick() {
        }

        @Override
        public void showQualityControl(List list) {
        }

        @Override
        public void onMute(boolean isMute) {
        }

        @Override
        public void updateTime(int currentTimeMs, int durationMs) {
        }

        @Override
        public void onInitBufferingStart() {
        }

        @Override
        public void onInitBufferingEnd() {
        }

        @Override
        public void onPauseAfterStart() {
        }
    };
}
