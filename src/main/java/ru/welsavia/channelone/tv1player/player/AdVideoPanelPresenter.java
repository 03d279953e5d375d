/*
 * Plays one video ad through the inherited video panel presenter and reports its progress to an Ad
 * object: start, pause, resume, mute, quartiles, completion, errors, skip, close and
 * click-through. The panel's button callbacks and the player listener from getVideoPlayerListener
 * both update one shared set of boolean flags. Those flags decide which events are still reported.
 * Callers construct it, then call the Ad overload of start once; the inherited start overload
 * always throws. After stop has run, start throws, and a later stop only stops the player again.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class AdVideoPanelPresenter extends VideoPanelPresenter {

    private Context context;
    private AdVideoPanel advertPanel;
    private Ad ad;
    private VideoAdInfo adInfo;

    private boolean firstQuartileReached = false;
    private boolean midpointReached = false;
    private boolean thirdQuartileReached = false;

    private boolean adStarted = false;
    private boolean adCompleted = false;
    private boolean adSkipped = false;
    private boolean adErrored = false;
    private boolean clickedThrough = false;
    private boolean started = false;
    private boolean destroyed = false;

    AdVideoPanelPresenter(Context context, AdVideoPanel advertPanel, VideoPlayer videoPlayer) {
        super(advertPanel, videoPlayer);
        this.context = context;
        this.advertPanel = advertPanel;
        // The listener registered here turns panel buttons into Ad events and callbacks. It reads
        // ad and adInfo, which only start sets. It also casts the completion listener to
        // AdCallbacksListener, which holds when the stored listener is the one passed to the Ad
        // overload of start.
        this.advertPanel.setAdvertActionsListener(new AdVideoPanel.AdvertActions() {
            @Override
            public void onClickThrough(boolean openUrlInExternalApp) {
                ad.adClickedThrough(openUrlInExternalApp);
                clickedThrough = true;

                String clickThroughUrl = adInfo.getClickThroughUrl();
                //check if clickThroughUrl has URL
                if (clickThroughUrl != null && (clickThroughUrl.contains("http://") || clickThroughUrl.contains("https://"))) {
                    ((AdCallbacksListener) getCompletionListener()).onClickThrough(clickThroughUrl, adInfo.getCloseAct());
                }
            }

            @Override
            public void onCloseClick() {
                ad.adClosed();
                // adSkipped is set before stop so that stop does not report adClosed a second
                // time.
                adSkipped = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onSkipClick() {
                ad.adSkipped();
                adSkipped = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onVolumeClick(boolean isMuted) {
                if (isMuted) {
                    ad.adMuted();
                } else {
                    ad.adUnmuted();
                }

                getCompletionListener().updateMuteState(isMuted);
            }
        });
    }

    /**
     * Returning the ad listener routes player events through the tracking overrides below instead
     * of the base listener.
     */
    @Override
    protected VideoPanelPresenter.VideoPlayerListener getVideoPlayerListener() {
        return new AdVideoPlayerListener();
    }

    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    /**
     * Always throws: an ad presenter needs an Ad, so only the overload taking one may start
     * playback.
     */
    @Override
    public void start(Context context, @NonNull SourceInfo mediaData, PlaybackPosition playbackPosition, boolean isOffline, Callbacks completionListener,
                      @Nullable DrmInfo drmInfo,
                      boolean isPlayWhenReady,
                      LoadControlsProperties loadControlsProperties) throws IllegalStateException {
        String exceptionMessage = "AdVideoPanelPresenter";
        throw new IllegalStateException(exceptionMessage);
    }

    public void start(Context context, Ad ad, DrmInfo drmInfo, AdCallbacksListener completionListener) throws IllegalStateException {
        String exceptionMessage;
        if (destroyed) {
            exceptionMessage = "AdVideoPanelPresenter is destroyed ";
            throw new IllegalStateException(exceptionMessage);
        }
        if (started) {
            exceptionMessage = "AdVideoPanelPresenter already is started ";
            throw new IllegalStateException(exceptionMessage);
        }
        adInfo = (VideoAdInfo) ad.getInfo();
        this.ad = ad;
        List<AdSource> sources = adInfo.getAddSources();
        // Picks the highest source bitrate that is not above the player's current one, keeping the
        // earlier source on ties. Example: a player at 1500 with sources at 800, 1200 and 2000
        // gives index 1 (1200). If every source exceeds the player bitrate, index 0 is kept; an
        // empty list yields an empty address.
        long highestBandwidth = 0;
        int sourceIndex = 0;
        // pick the source with the highest bitrate not exceeding the player's current bitrate
        for (AdSource source : sources) {
            long sourceBandwidth = source.getBitrate();
            if (sourceBandwidth <= mVideoPlayer.getBitrate()) {
                if (sourceBandwidth > highestBandwidth) {
                    int index = sources.indexOf(source);
                    highestBandwidth = sourceBandwidth;
                    sourceIndex = index;
                }
            }
        }
        String url = sources.size() > 0 ? sources.get(sourceIndex).getUrl() : "";
        SourceInfo mediaData = SourceInfo.createDifferentVideoSourceData(url);
        super.start(context,
                mediaData,
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                completionListener,
                drmInfo,
                false,
                LoadControlsProperties.createNoPropertiesLoadControl());
        // started is set only after super.start returns, so if that call throws the presenter can
        // still be started again.
        started = true;
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing is reported only while the ad is mid-play. After completion, skip or error, the
        // player still pauses but the Ad hears nothing.
        if (adStarted && !adCompleted && !adSkipped && !adErrored) {
            ad.adPaused();
        }
    }

    @Override
    public void stop() {
        // super.stop runs on every call. The Ad is told adClosed at most once, and not at all if
        // the ad never started or has already completed, been skipped, errored or been clicked
        // through.
        super.stop();
        if (!destroyed) {
            if (adStarted && !adCompleted && !adSkipped && !adErrored && !clickedThrough) {
                ad.adClosed();
            }
            destroyed = true;
        }
    }

    private class AdVideoPlayerListener extends VideoPanelPresenter.VideoPlayerListener {

        AdVideoPlayerListener() {
            super();
        }

        @Override
        public void updateTimeInfo(final int duration, final int playPosition) {
            super.updateTimeInfo(duration, playPosition);
            // The else-if chain fires at most one milestone per update, always in order. A jump
            // from 10% to 80% reports the first quartile now, the midpoint on the next update and
            // the third quartile on the one after.
            if (!firstQuartileReached) {
                if (progressFraction(duration, playPosition) >= 0.25f) {
                    firstQuartileReached = true;
                    ad.adFirstQuartilePlayed();
                }
            } else if (!midpointReached) {
                if (progressFraction(duration, playPosition) >= 0.5f) {
                    midpointReached = true;
                    ad.adMidpointPlayed();
                }
            } else if (!thirdQuartileReached) {
                if (progressFraction(duration, playPosition) >= 0.75f) {
                    thirdQuartileReached = true;
                    ad.adThirdQuartilePlayed();
                }
            }

            updateAdvertLink(duration, playPosition);
            updateAdvertLinkFrame(adInfo.isClickable());
            // The skip countdown text is refreshed on every update when a positive skip time is
            // shorter than the ad. Once the position passes the skip time, the next block hides
            // that text and shows the button, so these two blocks must stay in this order.
            if (adInfo.getSkipTime() > 0 && duration > adInfo.getSkipTime() && adInfo.isAdControlsAllowed()) {
                advertPanel.showSkipText();
                advertPanel.setSkipTimeInfo(adInfo.getSkipTime(), playPosition);
            }
            if (adInfo.getSkipTime() >= 0 && playPosition > adInfo.getSkipTime() && adInfo.isAdControlsAllowed()) {
                advertPanel.showSkipButton();
                advertPanel.hideSkipText();
            }

            // A close time of 0 is handled in onStarted; here the close button appears once the
            // position passes a non-negative close time.
            if (adInfo.getCloseTime() >= 0 && playPosition > adInfo.getCloseTime() && adInfo.isAdControlsAllowed()) {
                advertPanel.showCloseButton();
            }
        }

        @Override
        public void onStarted() {
            super.onStarted();
            ad.adStarted();
            if (adInfo.isAdControlsAllowed()) {
                advertPanel.showVolumeButton();
            }

            if (adInfo.getSkipTime() == 0 && adInfo.isAdControlsAllowed()) {
                advertPanel.showSkipButton();
            }

            if (adInfo.getCloseTime() == 0 && adInfo.isAdControlsAllowed()) {
                advertPanel.showCloseButton();
            }
            adStarted = true;
        }

        @Override
        public void onError(Exception error) {
            // Setting adErrored stops later pause and stop calls from reporting to the Ad.
            ad.adPlayError();
            adErrored = true;
            super.onError(error);
        }

        @Override
        public void onPlaybackComplete() {
            ad.adCompleted();
            adCompleted = true;
            super.onPlaybackComplete();
        }

        @Override
        public void onResume() {
            super.onResume();
            ad.adResumed();
        }

        @Override
        public void onMute(boolean isMuted) {
            super.onMute(isMuted);
            if (isMuted) {
                ad.adMuted();
            } else {
                ad.adUnmuted();
            }
        }
    }

    /**
     * Uses float division: position 7 of duration 28 gives 0.25. With duration 0 the result is
     * Infinity, or NaN when position is also 0, and NaN passes no threshold.
     */
    private float progressFraction(final int duration, final int position) {
        return (float) position / duration;
    }

    private void updateAdvertLink(final int duration, final int position) {
        // The link button shows only for a clickable ad with a non-empty address, and only once
        // both duration and position have passed the ad's start time. An empty link text falls
        // back to a string resource.
        if (adInfo.isClickable()
                && adInfo.getClickThroughUrl() != null
                && !adInfo.getClickThroughUrl().isEmpty()
                && duration > adInfo.getStartTime()
                && position > adInfo.getStartTime()) {

            String linkText;

            if (adInfo.getLinkText().isEmpty()) {
                linkText = context.getString(R.string.video_click_through_button);
            } else {
                linkText = adInfo.getLinkText();
            }

            advertPanel.showAdvertLinkButton(linkText, adInfo.isClickable());
        } else {
            advertPanel.hideAdvertLinkButton();
        }
    }

    private void updateAdvertLinkFrame(final boolean isVisible) {
        if (isVisible) {
            advertPanel.showAdvertLinkFrame();
        } else {
            advertPanel.hideAdvertLinkFrame();
        }
    }

    /**
     * Callbacks the host must implement for ads; the presenter casts its completion listener to
     * this type.
     */
    public interface AdCallbacksListener extends Callbacks {
        void onSkipClicked();

        void onClickThrough(String url, AdCloseEnum closeAct);
    }

    private class VideoPanelActionsListenerForAd extends VideoPanelActionsListener {
        protected VideoPanelActionsListenerForAd() {
            super();
        }

        @Override
        public void onPlayClick() {
            throw null;
        }

        @Override
        public void onPauseClick() {
            throw null;
        }
    }
}
