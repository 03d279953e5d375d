/*
 * Contract for a playback control panel. A presenter pushes visual states into it (play, pause,
 * stop, seek, loading, empty, mute), along with visibility, time and subtitles, and the panel
 * reports clicks and touch interaction back through Actions. The two constants are shared no-op
 * listeners that implementations can hold instead of null.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

public interface VideoPanel {

    VideoPanel.Actions emptyActionsListener = new VideoPanel.Actions() {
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
        public void onStartInteractionWithPanel() {
        }

        @Override
        public void onContinueInteractionWithPanel() {
        }

        @Override
        public void onStopInteractionWithPanel(boolean isSeek) {
        }
    };

    ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
        @Override
        public void hide() {
        }

        @Override
        public void show() {
        }
    };

    void setActionsListener(Actions actionsListener);

    void show();

    void hide();

    void showSeekState();

    void showStopState();

    void showPlayState();

    void showPauseState();

    void showLoading();

    void hideLoading();

    void showEmptyState();

    void showMuteState(boolean isEnabled);

    void enable();

    void disable();

    void gone();

    boolean isVisible();

    /**
     * Both values are in milliseconds; VideoPanelPresenter passes the player's total time first
     * and the current time second.
     */
    void setTimeInfo(int durationMs, int currentTimeMs);

    void release();

    void setSubtitle(Subtitle subtitle);

    void hasSubtitles(boolean isHas);

    /**
     * Start, continue and stop mark a touch interaction with the panel; the stop flag tells the
     * listener whether to apply a seek.
     */
    interface Actions {

        void onPlayClick();

        void onPauseClick();

        void onQualityClick();

        void onSubtitlesClick();

        void onStartInteractionWithPanel();

        void onContinueInteractionWithPanel();

        void onStopInteractionWithPanel(boolean needApplySeek);
    }
}
