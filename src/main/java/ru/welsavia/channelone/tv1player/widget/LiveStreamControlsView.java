/*
 * Concrete controls for live streams. For each player state it switches the visibility of a
 * progress bar, play and pause buttons and a control panel, and it forwards button clicks to
 * actionsListener. Each state override calls super first, so the base flag and toolbar stay in
 * step. notHideControls keeps the controls on screen. progressBarIsVisible suppresses the spinner
 * during loading and seeking.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.util.Loggi;

/**
 * Implementation of video controls that is used for streams.
 */
public class LiveStreamControlsView extends BaseVideoControlsView {
    /**
     * These stay null until initialize runs. Nearly every method here dereferences them, so state
     * methods need inflation to have finished first.
     */
    public ProgressBar progressBar;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public ImageButton qualityButton;
    public Button subtitlesButton;
    public View controlPanel;
    /**
     * When true, hide() does nothing at all, so the flag, toolbar and views stay as they are.
     */
    public boolean notHideControls = false;
    /**
     * When false, showLoading and showSeekState keep the progress bar GONE.
     */
    public boolean progressBarIsVisible = true;

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        playButton = (ImageButton) findViewById(R.id.playButton);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        controlPanel = findViewById(R.id.seekBarPanel);
        qualityButton = (ImageButton) findViewById(R.id.qualityButton);
        subtitlesButton = (Button) findViewById(R.id.subtitlesButton);

        // Each lambda reads actionsListener at click time. The listener invoked is whichever one
        // is current: one set later, or the empty one after release.
        playButton.setOnClickListener(view -> actionsListener.onPlayClick());
        pauseButton.setOnClickListener(view -> actionsListener.onPauseClick());
        qualityButton.setOnClickListener(view -> actionsListener.onQualityClick());
        subtitlesButton.setOnClickListener(view -> actionsListener.onSubtitlesClick());

        // Starts in the empty state: all controls GONE, the subtitle label cleared, and isVisible
        // set to true by the base class.
        showEmptyState();
    }

    @Override
    public void hasSubtitles(boolean isVisible) {
        subtitlesButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitle(@Nullable Subtitle subtitle) {
        super.setSubtitle(subtitle);
        // A null or invalid subtitle clears the label instead of leaving the previous text.
        if (subtitle != null && subtitle.isValid()) {
            subtitlesButton.setText(subtitle.getLabel());
        } else {
            subtitlesButton.setText("");
        }
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        // The quality and subtitles buttons keep their own enabled state in both enable and
        // disable.
        controlPanel.setEnabled(true);
    }

    @Override
    public void disable() {
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(GONE);
        subtitlesButton.setText("");
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (progressBarIsVisible) progressBar.setVisibility(VISIBLE);
        else progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        // INVISIBLE rather than GONE, so the panel still takes its layout space while loading.
        controlPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Hides only the spinner. The buttons stay as last set until a play or pause state
        // arrives.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        controlPanel.setVisibility(VISIBLE);
        // On TV the only visible transport button takes focus, so key input lands on it: pause
        // here, play in the pause state.
        if (isTvPlayer) pauseButton.requestFocus();
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(VISIBLE);
        if (isTvPlayer) playButton.requestFocus();
    }

    @Override
    public void showSeekState() {
        super.showSeekState();
        if (progressBarIsVisible) progressBar.setVisibility(VISIBLE);
        else progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        // Leaves the control panel's visibility unchanged, unlike the other states.
        pauseButton.setVisibility(GONE);
    }

    @Override
    public void hide() {
        if (!notHideControls) {
            super.hide();
            Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
            // INVISIBLE keeps the views' layout space, unlike the GONE that showEmptyState uses.
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(INVISIBLE);
            controlPanel.setVisibility(INVISIBLE);
        }
    }

    public void setProgressBarVisibility(boolean visibility) {
        // Read only when a state method runs, so the change takes effect at the next showLoading
        // or showSeekState.
        progressBarIsVisible = visibility;
    }
}
