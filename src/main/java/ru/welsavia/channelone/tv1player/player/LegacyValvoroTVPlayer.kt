/*
 * Runs the four ad blocks (pre-roll, mid-roll, pause-roll and post-roll) around the main video.
 * For each slot it turns ad URLs into placeholder ads through an AdManager, starts that manager,
 * and when an ad of the slot's placement type loads it hands the ad to a fresh
 * AdVideoPanelPresenter. The presenter callbacks move the slot's index forward on skip,
 * completion, closing click-through or error. Once the index reaches the list size, the slot's
 * finish method tracks slot completion, clears the current ad type and sets the player state to
 * STARTED. The mid-, pause- and post-roll tryShow methods build their own manager and list first,
 * but tryShowPreRollSlot uses whatever preparePreRolls last built, so that call must come before
 * it.
 */
package ru.welsavia.channelone.tv1player.player

import android.util.Log

import com.PinkiePie
import com.google.android.exoplayer2.ui.PlayerView

import java.util.ArrayList

import ru.welsavia.admodule.Ad
import ru.welsavia.admodule.AdCloseEnum
import ru.welsavia.admodule.AdManager
import ru.welsavia.admodule.AdManagerListener
import ru.welsavia.admodule.AdRequestListener
import ru.welsavia.admodule.NoBanner
import ru.welsavia.admodule.VideoAdInfo
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.exceptions.WrongAdPositionException
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition

/**
 * Drives the four ad slots (pre-roll, mid-roll, pause-roll and post-roll) on top of
 * ValvoroTVPlayer. Each slot has its own AdManager, its own list of ads, its own index and its own
 * started flag, so the slots never share progress.
 */
class LegacyValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    userAgent: String,
    mainVideoContainer: PlayerView,
    bufferingPlayerListener: BufferingPlayerListener,
    adEventsListener: AdEventsListener,
    isInPictureInPicture: Boolean
) : ValvoroTVPlayer(
    adVideoPanel,
    videoPanel,
    userAgent,
    mainVideoContainer,
    bufferingPlayerListener,
    adEventsListener,
    isInPictureInPicture
) {

    companion object {
        private const val TAG = "LegacyValvoroTVPlayer"
    }

    /**
     * Each manager is replaced with a new instance by its prepare method and set to null by
     * releaseAdManagers. The tryShow methods reach it through safe calls, so a null manager means
     * the slot silently starts nothing.
     */
    private var preRollManager: AdManager? = null
    private var postRollManager: AdManager? = null

    private var pauseRollManager: AdManager? = null
    private var midRollManager: AdManager? = null

    /**
     * Each list holds one placeholder Ad per Modern AdObject that has a non-empty server URL, in
     * input order. The list object is created once and then cleared and refilled by each prepare
     * call, and the slot's index points into it.
     */
    private var preRolls: MutableList<Ad?>? = null
    private var postRolls: MutableList<Ad?>? = null
    private var pauseRolls: MutableList<Ad?>? = null
    private var midRolls: MutableList<Ad?>? = null

    /**
     * These flags are set once the slot's manager has been started, and releaseAdManagers only
     * calls stop on managers whose flag is set. Nothing in this class sets them back to false.
     */
    private var preRollStarted = false
    private var postRollStarted = false

    private var pauseRollStarted = false
    private var midRollStarted = false

    /**
     * Each index is the position in the slot's list of the ad being shown or requested. It is
     * incremented on skip, completion, closing click-through, error, NoBanner and failed
     * validation. initDefaultValues resets all four, finishMidRoll and finishPauseRoll reset their
     * own, and finishPreRoll and finishPostRoll leave theirs as they are.
     */
    private var preRollIndex = 0
    private var postRollIndex = 0
    private var pauseRollIndex = 0
    private var midRollIndex = 0

    /**
     * Starts the pre-roll block using the manager and list built by preparePreRolls. If the list
     * is null or empty, nothing happens at all: no finish call is made, the state is not changed
     * and preRollStarted stays false.
     */
    override fun tryShowPreRollSlot() {
        Loggi.d("ADVERT", "Try to show pre roll.")

        /**
         * При наличии запрета от метаданных включенного стрима попробуем сразу завершить рекламный блок.
         */
        if (state == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pre roll block is dropped.")
            // The block is finished even though no ad ran, so the state still goes to STARTED and
            // resumeMainVideo is called; the mid- and pause-roll paths instead just return.
            finishPreRoll()
            return
        }

        // Checking the list before starting the manager keeps an empty pre-roll set from
        // requesting anything. Callers that depend on a finish here must handle the empty case
        // themselves.
        if (preRolls != null && !preRolls!!.isEmpty()) {
            preRollManager?.let { manager ->
                manager.start(object : AdManagerListener {
                    override fun onAdLoaded(ad: Ad) {
                        if (ad.info is VideoAdInfo) {
                            // 881 is the placement type that validateAd names PreRoll. A
                            // VideoAdInfo ad of any other placement type reaching this listener is
                            // ignored without advancing the index.
                            if (ad.placementType == 881) {
                                mAdVideoPanel.show()
                                mAdVideoPanel.showLoading()

                                // This is cleared when a pre-roll is about to be shown, so the
                                // post-roll listener, which only shows its ad while this flag is
                                // true, is affected by it.
                                mMainVideoPlaybackCompleted = false
                                Loggi.d(TAG, "show pre-roll: $preRollIndex")

                                // The ad shown is the list entry at preRollIndex, which shadows
                                // the ad passed to onAdLoaded. The lambda callbacks below capture
                                // this local, not the parameter.
                                var ad: Ad? = preRolls?.getOrNull(preRollIndex)
                                // If the index is already past the list, the else branch reports
                                // an error and a WrongAdPositionException, but it does not finish
                                // the block.
                                if (preRolls != null && preRollIndex < preRolls?.size!!) {
                                    // A null ad, an ad without info, or a non-video entry is
                                    // skipped by advancing through nextPreRoll rather than ending
                                    // the block.
                                    if (!validateAd(ad, preRollIndex, 881)) {
                                        nextPreRoll()
                                    } else {
                                        // A new presenter is built for every ad and stored in the
                                        // shared adVideoPanelPresenter field, so stopAdIfNeed and
                                        // the callbacks below always act on the most recent one.
                                        adVideoPanelPresenter = AdVideoPanelPresenter(
                                            ValvoroSDK.getInstance(),
                                            mAdVideoPanel,
                                            mVideoPlayer
                                        )

                                        ifNeedTrackMainContentEnd()
                                        adVideoPanelPresenter.start(
                                            ValvoroSDK.getInstance(),
                                            ad,
                                            playerDataSource.drmInfo,
                                            object : AdVideoPanelPresenter.AdCallbacksListener {
                                                override fun updateTime(currentMillis: Int, fullTime: Int) {
                                                    // The heartbeat is sent in whole seconds by integer
                                                    // division. For example, 12,750 ms gives 12.
                                                    adEventsListener.heartbeat(currentMillis / 1000)
                                                }

                                                override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

                                                override fun updateMuteState(mute: Boolean) {
                                                    Loggi.d(TAG, "mute preroll=$mute")
                                                    // The flag is inverted: mute == true disables the
                                                    // volume and mute == false enables it. Pre-roll
                                                    // reacts to updateMuteState, while mid- and
                                                    // pause-roll react to onMute instead.
                                                    setVolumeEnabled(!mute)
                                                }

                                                override fun onMute(mute: Boolean) {
                                                }

                                                override fun showQualityControl(qualities: List<Quality>) {
                                                }

                                                // onStart fires once the ad actually begins. The
                                                // tracking calls come first, then the current ad
                                                // type is set so that stopAdIfNeed knows which block
                                                // to finish.
                                                override fun onStart() {
                                                    trackFirstPlayOrAdIfNeed()
                                                    trackCreativeStart(AdType.PREROLL)
                                                    setCurrentAdType(AdType.PREROLL)
                                                    // When the player is hidden, the ad is paused as
                                                    // soon as it starts instead of being prevented from
                                                    // starting.
                                                    if (isPlayerHidden) {
                                                        adVideoPanelPresenter?.pause()
                                                    }

                                                    // The cast holds because validateAd already rejected
                                                    // any ad whose info is not VideoAdInfo.
                                                    val adInfo = ad?.info as VideoAdInfo
                                                    mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                                                    completionCallbacksListener.onPreRollStarted(adInfo.id)
                                                    mAdVideoPanel.show()
                                                    // The label gets the block size and the zero-based
                                                    // position. With three pre-rolls, the second ad
                                                    // passes (3, 1).
                                                    mAdVideoPanel.showAdvertLabel(preRolls?.size ?: 0, preRollIndex)
                                                    mAdVideoPanel.hideLoading()
                                                    // TNS heartbeats keep running during ads only when
                                                    // the data source enables it.
                                                    if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                                                        stopHeartbeatTns()
                                                    }
                                                }

                                                override fun onSkipClicked() {
                                                    trackCreativeSkip(AdType.PREROLL)

                                                    Loggi.w(TAG, "ADVERT SKIPPED:$preRollIndex")

                                                    // The index moves past the skipped ad. With two
                                                    // pre-rolls, skipping at index 1 makes it 2, 2 >= 2
                                                    // ends the block. If ads remain, this callback only
                                                    // advances the index.
                                                    preRollIndex++

                                                    if (preRollIndex >= preRolls?.size!!) {
                                                        completionCallbacksListener.onPreRollCompleted()
                                                        // Volume is restored only when it was muted, so the
                                                        // main video does not resume silently after an ad
                                                        // muted it.
                                                        if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                                        finishPreRoll()
                                                    }
                                                }

                                                // The index is advanced before trackCreativeEnd, so
                                                // the following log and the check compare the
                                                // position after the finished ad.
                                                override fun onCompletion() {
                                                    Loggi.w(TAG, "ADVERT_COMPLETE:$preRollIndex")

                                                    preRollIndex++

                                                    trackCreativeEnd(AdType.PREROLL)

                                                    if (preRollIndex >= preRolls?.size!!) {
                                                        completionCallbacksListener.onPreRollCompleted()
                                                        if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                                        finishPreRoll()
                                                    }
                                                }

                                                override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                                                    trackAdvertClick(AdType.PREROLL)

                                                    // Closing click-through counts as leaving the ad:
                                                    // the index advances and the presenter is stopped
                                                    // only for the last ad. Any other closeAct pauses
                                                    // the ad and reports a pause instead. The URL is
                                                    // forwarded in both cases.
                                                    if (closeAct == AdCloseEnum.YES) {
                                                        preRollIndex++
                                                        if (preRollIndex >= preRolls?.size!!) {
                                                            adVideoPanelPresenter.stop()
                                                            completionCallbacksListener.onPreRollCompleted()
                                                            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
                                                            finishPreRoll()
                                                        }
                                                    } else {
                                                        adVideoPanelPresenter.pause()
                                                        completionCallbacksListener.onPreRollPaused()
                                                    }
                                                    completionCallbacksListener.onClickThrough(url)
                                                }

                                                // A playback error advances to the next position
                                                // like a completion. onPreRollError is only reported
                                                // when the failed ad was the last one, so earlier
                                                // errors only reach trackCreativeError and the log.
                                                override fun onError(ex: Exception) {
                                                    preRollIndex++
                                                    trackCreativeError(AdType.PREROLL, ex)

                                                    mAdVideoPanel.hideLoading()
                                                    Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)

                                                    if (preRollIndex >= preRolls?.size!!) {
                                                        completionCallbacksListener.onPreRollError()
                                                        finishPreRoll()
                                                    }
                                                }

                                                override fun onSeek(seekTo: Int) {}
                                                // Pause and play clicks on the ad switch the tracker
                                                // between its background and resumed states.
                                                override fun onPauseClick() {
                                                    setTrackerOnBackground()
                                                }

                                                override fun onPlayClick() {
                                                    setTrackerOnResume()
                                                }

                                                override fun onStopClick() {
                                                }

                                                override fun onTimeLineChanged(seekTo: Long) {}
                                                override fun updateBufferingInfo(buffering: Int) {}

                                                // Initial ad buffering goes to the ad events
                                                // listener rather than the main buffering listener.
                                                override fun onInitBufferingStart() {
                                                    adEventsListener.onBuffering(true)
                                                }

                                                override fun onInitBufferingEnd() {
                                                    adEventsListener.onBuffering(false)
                                                }

                                                override fun onPauseAfterStart() {
                                                    //nop
                                                }

                                                override fun onNextClick() {
                                                    //nop
                                                }

                                                override fun onPreviousClick() {
                                                    //nop
                                                }

                                                override fun onQualityClick() {
                                                    //nop
                                                }
                                            })
                                    }
                                } else {
                                    // This is reached only when preRollIndex >= the list size at
                                    // load time. An error is reported and tracked with
                                    // WrongAdPositionException.
                                    completionCallbacksListener.onPreRollError()
                                    trackCreativeError(AdType.PREROLL, WrongAdPositionException("Wrong ad position"))
                                }
                            }
                        } else if (ad.info is NoBanner) {
                            // A NoBanner answer means no creative for this position, so it moves
                            // on through nextPreRoll, which may end the block.
                            Loggi.w(ad.placementType.toString() + " ad is nobanner")
                            nextPreRoll()
                        }
                    }

                    override fun onAdError(ad: Ad, throwable: Throwable) {
                        // The tracked type is chosen from the failed ad's placement type: 882 is
                        // tracked as POSTROLL and every other value as PREROLL.
                        val adType = if (ad.placementType == 882) AdType.POSTROLL else AdType.PREROLL
                        trackCreativeError(adType, throwable)
                        nextPreRoll()
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        // Each VAST request made by the manager is tracked as a pre-roll creative
                        // request.
                        trackCreativeRequest(AdType.PREROLL)
                    }
                })
            }
            // This is set outside the let block, so it becomes true whenever the list is
            // non-empty, even if preRollManager was null and nothing was started.
            preRollStarted = true
        }
    }

    /**
     * Moves to the next pre-roll position. It hides the loading indicator and increments
     * preRollIndex. If the index reaches the list size (0 when the list is null) or ads are no
     * longer allowed, finishPreRoll ends the block; otherwise PinkiePie.DianePie() is called when
     * a pre-roll manager exists. With three ads, index 2 becomes 3 and the block ends.
     */
    private fun nextPreRoll() {
        mAdVideoPanel.hideLoading()
        preRollIndex++
        if (preRollIndex >= preRolls?.size ?: 0 || !isAdsAllowed) {
            finishPreRoll()
        } else {
            if (preRollManager != null) {
                PinkiePie.DianePie()
            }
        }
    }

    /**
     * Starts or continues the mid-roll block. duration is passed on to showMidRoll, where it
     * becomes the first value of midRollInsertDuration.
     */
    override fun tryShowMidRollSlot(duration: Double) {
        Loggi.d("ADVERT", "Try to show mid roll.")

        /**
         * При наличии запрета от метаданных включенного стрима попробуем сразу завершить рекламный блок.
         */
        if (state == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Mid roll block is dropped.")
            // Unlike the pre-roll path, a restriction returns here without any completion callback
            // or state change.
            return
        }

        // The mid-roll manager and list are rebuilt on every call, so the isWasStarted check below
        // reads the manager that was just created.
        prepareMidRolls(playerDataSource.midRollUrls)

        // If the manager reports it was already started, the current position is shown directly
        // without starting the manager again.
        if (midRollManager != null && midRollManager!!.isWasStarted) {
            showMidRoll(duration)
        } else {
            if (midRolls == null || midRolls!!.isEmpty()) {
                // With no mid-roll entries, the block is completed at once: the state returns to
                // STARTED, completion is reported and muted volume is restored.
                mVideoPlayer.setState(VideoPlayer.State.STARTED)
                completionCallbacksListener.onMidRollCompleted()
                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
            } else {
                // The main content position is saved before any ad request, so playback can return
                // to where it was interrupted.
                playerDataSource.videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
                midRollManager?.let { manager ->
                    manager.start(
                        object : AdManagerListener {
                            override fun onAdError(ad: Ad, throwable: Throwable) {
                                trackCreativeError(AdType.MIDROLL, throwable)
                                nextMidRoll()
                            }

                            override fun onAdLoaded(ad: Ad) {
                                if (ad.info is VideoAdInfo) {
                                    // 884 is the mid-roll placement type. showMidRoll then picks
                                    // the ad at midRollIndex, not the loaded ad object.
                                    if (ad.placementType == 884) {
                                        mAdVideoPanel.show()
                                        mAdVideoPanel.showLoading()
                                        showMidRoll(duration)
                                    }
                                } else if (ad.info is NoBanner) {
                                    Loggi.w(ad.placementType.toString() + " ad is nobanner")

                                    // A NoBanner answer skips to the next mid-roll or ends the
                                    // block.
                                    nextMidRoll()
                                }
                            }
                        },
                        object : AdRequestListener {
                            override fun onVastRequested() {
                                trackCreativeRequest(AdType.MIDROLL)
                            }
                        })
                    // Unlike pre-roll, the flag is set inside the let block, so it stays false
                    // when midRollManager is null.
                    midRollStarted = true
                }
            }
        }
    }

    /**
     * Starts or continues the pause-roll block. The manager and list are rebuilt on each call, and
     * the main video panel is disabled while ads are being fetched.
     */
    override fun tryShowPauseRollSlot() {
        Loggi.d("ADVERT", "Try to show pause roll.")

        /**
         * При наличии запрета от метаданных включенного стрима попробуем сразу завершить рекламный блок.
         */
        if (state == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pause roll block is dropped.")
            // A restriction returns before preparePauseRolls and before the panel is disabled, so
            // the main panel stays usable.
            return
        }

        preparePauseRolls(playerDataSource.pauseRollUrls)

        // The main panel stays disabled until it is enabled again on the empty path, in onStart,
        // or when nextPauseRoll runs out of ads.
        mVideoPanel.disable()
        if (pauseRollManager != null && pauseRollManager!!.isWasStarted) {
            showPauseRoll()
        } else {
            // With no pause-roll entries, the panel is re-enabled and the block completes
            // immediately.
            if (pauseRolls == null || pauseRolls!!.size == 0) {
                mVideoPanel.enable()
                mVideoPlayer.setState(VideoPlayer.State.STARTED)
                completionCallbacksListener.onPauseRollCompleted()
                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
            } else {
                pauseRollManager?.let { manager ->
                    manager.start(object : AdManagerListener {
                        override fun onAdLoaded(ad: Ad) {
                            if (ad.info is VideoAdInfo) {
                                // 883 is the pause-roll placement type. Ads of other types are
                                // ignored here.
                                if (ad.placementType == 883) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()
                                    showPauseRoll()
                                }
                            } else if (ad.info is NoBanner) {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                nextPauseRoll()
                            }
                        }

                        override fun onAdError(ad: Ad, throwable: Throwable) {
                            trackCreativeError(AdType.PAUSEROLL, throwable)
                            // Load errors skip to the next pause-roll through nextPauseRoll, which
                            // re-enables the panel when the block ends.
                            nextPauseRoll()
                        }
                    }, object : AdRequestListener {
                        override fun onVastRequested() {
                            trackCreativeRequest(AdType.PAUSEROLL)
                        }
                    })
                    pauseRollStarted = true
                }
            }
        }
    }

    /**
     * Starts or continues the post-roll block. Unlike the other slots, this one has no restriction
     * check.
     */
    override fun tryShowPostRollSlot() {
        Loggi.d("ADVERT", "Try to show post roll.")

        preparePostRolls(playerDataSource.postRollUrls)

        // An already-started manager goes straight to showPostRoll, which reads the ad at
        // postRollIndex.
        if (postRollManager != null && postRollManager!!.isWasStarted) {
            showPostRoll()
        } else {
            if (postRolls == null || postRolls!!.size == 0) {
                // With no post-roll entries, the block completes immediately and the state returns
                // to STARTED.
                mVideoPlayer.setState(VideoPlayer.State.STARTED)
                completionCallbacksListener.onPostRollCompleted()
                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
            } else {
                postRollManager?.let { manager ->
                    manager.start(object : AdManagerListener {
                        override fun onAdLoaded(ad: Ad) {
                            if (ad.info is VideoAdInfo) {
                                if (ad.placementType == 882) {
                                    // A loaded post-roll is shown only when the main video has
                                    // finished playing. Otherwise this callback shows nothing.
                                    if (mMainVideoPlaybackCompleted) {
                                        showPostRoll()
                                    }
                                }
                            } else if (ad.info is NoBanner) {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                // This is the NoBanner handling written inline: it advances
                                // postRollIndex, ends the block with completion and volume restore
                                // when the list is exhausted or ads are disallowed, and otherwise
                                // calls PinkiePie.DianePie() while a manager exists.
                                postRollIndex++
                                mAdVideoPanel.hideLoading()
                                if (postRollIndex >= postRolls?.size ?: 0 || !isAdsAllowed) {
                                    completionCallbacksListener.onPostRollCompleted()
                                    if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                    finishPostRoll()
                                } else {
                                    if (postRollManager != null) {
                                        PinkiePie.DianePie()
                                    }
                                }
                            }
                        }

                        override fun onAdError(ad: Ad, throwable: Throwable) {
                            trackCreativeError(AdType.POSTROLL, throwable)
                            // Load errors follow the same advance-or-finish rule as the NoBanner
                            // branch above. The error is tracked first.
                            postRollIndex++
                            mAdVideoPanel.hideLoading()
                            if (postRollIndex >= postRolls?.size ?: 0 || !isAdsAllowed) {
                                completionCallbacksListener.onPostRollCompleted()
                                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                finishPostRoll()
                            } else {
                                if (postRollManager != null) {
                                    PinkiePie.DianePie()
                                }
                            }
                        }
                    }, object : AdRequestListener {
                        override fun onVastRequested() {
                            trackCreativeRequest(AdType.POSTROLL)
                        }
                    })
                    postRollStarted = true
                }
            }
        }
    }

    /**
     * Returns true only for a non-null ad that has ad info of type VideoAdInfo. adType only
     * chooses the name used in the log: 881 PreRoll, 882 PostRoll, 883 PauseRoll, 884 MidRoll,
     * anything else Unknown. adPosition is used only for logging.
     */
    private fun validateAd(ad: Ad?, adPosition: Int, adType: Int): Boolean {
        val adName = when (adType) {
            881 -> "PreRoll"
            882 -> "PostRoll"
            883 -> "PauseRoll"
            884 -> "MidRoll"
            else -> { "Unknown" }
        }

        if (ad == null) {
            Loggi.e(TAG, "$adName is null in position: $adPosition")
            return false
        }
        if (!ad.hasAdInfo()) {
            Loggi.e(TAG, "$adName has empty info in position: $adPosition")
            return false
        }
        if (ad.info !is VideoAdInfo) {
            Loggi.w(TAG, "$adName info ad is not VideoAdInfo")
            return false
        }
        return true
    }

    /**
     * Shows the mid-roll at midRollIndex if it fits in the remaining insert time. An invalid entry
     * is skipped through nextMidRoll, and an ad longer than the remaining time ends the whole
     * block. An index outside the list reports an error without finishing the block.
     */
    private fun showMidRoll(duration: Double) {
        Loggi.d(TAG, "show mid-roll:$midRollIndex")

        if (midRolls != null && midRollIndex < midRolls?.size ?: 0) {
            var ad: Ad? = midRolls?.get(midRollIndex)
            if (!validateAd(ad, midRollIndex, 884)) {
                nextMidRoll()
                return
            }
            // The saved position is filled in only if nothing was stored yet, so a position saved
            // by tryShowMidRollSlot is kept.
            val position = playerDataSource.videoPlaybackPosition
            if (position.isEmpty) {
                position.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
            }
            // -1.0 marks "not yet set". The first ad of a block takes the slot duration, and
            // finishMidRoll puts the marker back.
            if (midRollInsertDuration == -1.0) {
                midRollInsertDuration = duration
            }
            var adInfo: VideoAdInfo = ad!!.info as VideoAdInfo
            // An ad is shown only if its videoDuration is at most the remaining insert duration.
            // With 30.0 remaining, a 20 ad plays and a 35 ad makes the else branch call
            // finishMidRoll.
            if (adInfo?.videoDuration!! <= midRollInsertDuration) {
                adVideoPanelPresenter = AdVideoPanelPresenter(
                    ValvoroSDK.getInstance(),
                    mAdVideoPanel,
                    mVideoPlayer
                )

                ifNeedTrackMainContentEnd()
                adVideoPanelPresenter.start(
                    ValvoroSDK.getInstance(),
                    ad,
                    playerDataSource.drmInfo,
                    object : AdVideoPanelPresenter.AdCallbacksListener {
                        override fun updateTime(currentMillis: Int, fullTime: Int) {
                            // The latest playback time is kept so that skip and completion can
                            // subtract it from midRollInsertDuration.
                            mMidRollPlayedTime = currentMillis.toLong()
                            adEventsListener.heartbeat(currentMillis / 1000)
                        }

                        override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

                        override fun updateMuteState(mute: Boolean) {
                        }

                        override fun onMute(mute: Boolean) {
                            Loggi.d(TAG, "mute mid-roll=$mute")
                            setVolumeEnabled(!mute)
                        }

                        override fun showQualityControl(qualities: List<Quality>) {
                        }

                        // ifNeedTrackMainContentEnd runs here as well as before start. The
                        // tracking and current ad type are set before the state switches to
                        // ADVERT.
                        override fun onStart() {
                            ifNeedTrackMainContentEnd()
                            trackCreativeStart(AdType.MIDROLL)
                            setCurrentAdType(AdType.MIDROLL)
                            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                                stopHeartbeatTns()
                            }
                            if (isPlayerHidden) {
                                adVideoPanelPresenter?.pause()
                            }

                            // The played time is zeroed at the start of each ad, so the
                            // subtraction only counts this ad's playback.
                            mMidRollPlayedTime = 0L
                            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                            completionCallbacksListener.onMidRollStarted(adInfo.id)
                            // The main video panel is hidden while the mid-roll plays.
                            // finishMidRoll hides the ad panel again.
                            mVideoPanel.gone()
                            mAdVideoPanel.show()
                            mAdVideoPanel.showAdvertLabel(midRolls?.size ?: 0, midRollIndex)
                            mAdVideoPanel.hideLoading()
                        }

                        override fun onSkipClicked() {
                            trackCreativeSkip(AdType.MIDROLL)

                            Loggi.w(TAG, "ADVERT SKIPPED:$midRollIndex")

                            // The remaining insert time shrinks by what this ad played, so the
                            // next ad is checked against the shorter budget in showMidRoll.
                            mMidRollPlayedTime?.let { midRollInsertDuration = midRollInsertDuration - it }
                            midRollIndex++

                            if (midRollIndex >= midRolls?.size ?: 0) {
                                // Only the last ad ends the block. With fewer ads left, the index
                                // is advanced and nothing else happens in this callback.
                                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                finishMidRoll()
                            }
                        }

                        override fun onCompletion() {
                            Loggi.w(TAG, "ADVERT COMPLETE:$midRollIndex")

                            // Completion reduces the budget just like a skip does, then advances
                            // the index before trackCreativeEnd.
                            mMidRollPlayedTime?.let { midRollInsertDuration = midRollInsertDuration - it }
                            midRollIndex++

                            trackCreativeEnd(AdType.MIDROLL)

                            if (midRollIndex >= midRolls?.size ?: 0) {
                                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                finishMidRoll()
                            }
                        }

                        override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                            trackAdvertClick(AdType.MIDROLL)

                            // Closing click-through advances the index, and only for the last ad
                            // does it stop the presenter and finish the block. Any other closeAct
                            // pauses the ad and reports it paused. The URL is forwarded either
                            // way.
                            if (closeAct == AdCloseEnum.YES) {
                                midRollIndex++
                                if (midRollIndex >= midRolls?.size ?: 0) {
                                    adVideoPanelPresenter.stop()
                                    if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
                                    finishMidRoll()
                                }
                                completionCallbacksListener.onClickThrough(url)
                            } else {
                                adVideoPanelPresenter.pause()
                                completionCallbacksListener.onMidRollPaused()
                                completionCallbacksListener.onClickThrough(url)
                            }
                        }

                        // Unlike pre-roll, onMidRollError is reported for every failed ad, not
                        // only the last. The block ends only once the index passes the list.
                        override fun onError(ex: Exception) {
                            midRollIndex++
                            trackCreativeError(AdType.MIDROLL, ex)

                            mAdVideoPanel.hideLoading()
                            completionCallbacksListener.onMidRollError()
                            Loggi.e(TAG, "ADVERT ERROR:" + ex.message)

                            if (midRollIndex >= midRolls?.size ?: 0) {
                                finishMidRoll()
                            }
                        }

                        override fun onSeek(seekTo: Int) {}
                        override fun onPauseClick() {
                            setTrackerOnBackground()
                        }

                        override fun onPlayClick() {
                            setTrackerOnResume()
                        }

                        override fun onStopClick() {
                            // nop
                        }

                        override fun onTimeLineChanged(seekTo: Long) {}
                        override fun updateBufferingInfo(buffering: Int) {}

                        override fun onInitBufferingStart() {
                            adEventsListener.onBuffering(true)
                        }

                        override fun onInitBufferingEnd() {
                            adEventsListener.onBuffering(false)
                        }

                        override fun onPauseAfterStart() {
                            //nop
                        }

                        override fun onNextClick() {
                            //nop
                        }

                        override fun onPreviousClick() {
                            //nop
                        }

                        override fun onQualityClick() {
                            //nop
                        }
                    })
            } else {
                // The ad does not fit the remaining time, so the whole mid-roll block ends, even
                // if later ads might be shorter.
                finishMidRoll()
            }
        } else {
            // This runs when the index is outside the list: it tracks a WrongAdPositionException
            // and reports an error without finishing the block.
            Loggi.d(TAG, "mAdMidRoll is empty on p$midRollIndex")
            trackCreativeError(AdType.MIDROLL, WrongAdPositionException("Wrong ad position"))
            completionCallbacksListener.onMidRollError()
        }
    }

    /**
     * Shows the pause-roll at pauseRollIndex and afterwards moves the saved main-content position
     * back by the time the ad played. Invalid entries are skipped through nextPauseRoll.
     */
    private fun showPauseRoll() {
        Loggi.d(TAG, "show pause-roll:$pauseRollIndex")
        if (pauseRolls != null && pauseRollIndex < pauseRolls?.size ?: 0) {
            var ad: Ad? = pauseRolls?.get(pauseRollIndex)
            if (!validateAd(ad, pauseRollIndex, 883)) {
                nextPauseRoll()
                return
            }
            var adInfo: VideoAdInfo = ad!!.info as VideoAdInfo
            adVideoPanelPresenter = AdVideoPanelPresenter(ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer)
            // The same PlaybackPosition object is captured by the callbacks below. It is filled
            // from the current player position only when empty, then shifted by subtractPosition
            // after each ad.
            val position: PlaybackPosition = playerDataSource.videoPlaybackPosition
            if (position.isEmpty) {
                position.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
                Log.d("PlaybackPosition", "default playback position $position")
            }

            ifNeedTrackMainContentEnd()
            adVideoPanelPresenter.start(
                ValvoroSDK.getInstance(),
                ad,
                playerDataSource.drmInfo,
                object : AdVideoPanelPresenter.AdCallbacksListener {
                    override fun updateTime(currentMillis: Int, fullTime: Int) {
                        // The latest currentMillis is kept so it can be subtracted from the saved
                        // position when the ad ends.
                        mPauseRollPlayedTime = currentMillis.toLong()
                        adEventsListener.heartbeat(currentMillis / 1000)
                    }

                    override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

                    override fun updateMuteState(mute: Boolean) {
                    }

                    override fun onMute(mute: Boolean) {
                        Loggi.d(TAG, "mute pause-roll=$mute")
                        setVolumeEnabled(!mute)
                    }

                    override fun showQualityControl(qualities: List<Quality>) {
                    }

                    override fun onStart() {
                        trackCreativeStart(AdType.PAUSEROLL)
                        setCurrentAdType(AdType.PAUSEROLL)
                        if (isPlayerHidden) {
                            adVideoPanelPresenter?.pause()
                        }

                        mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                        completionCallbacksListener.onPauseRollStarted(adInfo.id)
                        // The panel disabled in tryShowPauseRollSlot is enabled again and then
                        // hidden while the ad plays.
                        mVideoPanel.enable()
                        mVideoPanel.gone()
                        mAdVideoPanel.show()
                        mAdVideoPanel.showAdvertLabel(pauseRolls?.size ?: 0, pauseRollIndex)
                        mAdVideoPanel.hideLoading()

                        if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                            stopHeartbeatTns()
                        }
                    }

                    override fun onSkipClicked() {
                        trackCreativeSkip(AdType.PAUSEROLL)

                        Loggi.w(TAG, "ADVERT SKIPPED:$pauseRollIndex")

                        // Advance, then shift the saved position by this ad's played time and zero
                        // it, so the next ad starts counting from 0.
                        pauseRollIndex++
                        position.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0L
                        Log.d("PlaybackPosition", "result playback position $position")
                        if (pauseRollIndex >= pauseRolls?.size ?: 0) {
                            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                            // After skip or completion, finishPauseRoll is called with true, so
                            // showMainVideo is asked to autoplay.
                            finishPauseRoll(true)
                        }
                    }

                    override fun onCompletion() {
                        Loggi.w(TAG, "ADVERT COMPLETE:$pauseRollIndex")

                        pauseRollIndex++
                        position.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0L
                        Log.d("PlaybackPosition", "result playback position $position")
                        trackCreativeEnd(AdType.PAUSEROLL)

                        if (pauseRollIndex >= pauseRolls?.size ?: 0) {
                            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                            finishPauseRoll(true)
                        }
                    }

                    override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                        trackAdvertClick(AdType.PAUSEROLL)

                        // A closing click-through shifts the position like the other exits. The
                        // last ad finishes with false, so the main video is shown without autoplay
                        // while the user is sent to the URL.
                        if (closeAct == AdCloseEnum.YES) {
                            position.subtractPosition(mPauseRollPlayedTime)
                            mPauseRollPlayedTime = 0L
                            pauseRollIndex++
                            if (pauseRollIndex >= pauseRolls?.size ?: 0) {
                                adVideoPanelPresenter.stop()
                                if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                                finishPauseRoll(false)
                            }
                            completionCallbacksListener.onClickThrough(url)
                        } else {
                            // A non-closing click-through pauses the ad and leaves the index
                            // unchanged, so the same ad can resume.
                            adVideoPanelPresenter.pause()
                            completionCallbacksListener.onPauseRollPaused()
                            completionCallbacksListener.onClickThrough(url)
                        }
                    }

                    override fun onError(ex: Exception) {
                        // An error advances the index without shifting the saved position.
                        // onPauseRollError is reported only when the failed ad was the last one.
                        pauseRollIndex++
                        trackCreativeError(AdType.PAUSEROLL, ex)

                        mAdVideoPanel.hideLoading()
                        Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)

                        if (pauseRollIndex >= pauseRolls?.size ?: 0) {
                            completionCallbacksListener.onPauseRollError()
                            finishPauseRoll(true)
                        }
                    }

                    override fun onSeek(seekTo: Int) {}
                    override fun onPauseClick() {
                        setTrackerOnBackground()
                    }

                    override fun onPlayClick() {
                        setTrackerOnResume()
                    }

                    override fun onStopClick() {}
                    override fun onTimeLineChanged(seekTo: Long) {}
                    override fun updateBufferingInfo(buffering: Int) {}

                    override fun onInitBufferingStart() {
                        adEventsListener.onBuffering(true)
                    }

                    override fun onInitBufferingEnd() {
                        adEventsListener.onBuffering(false)

                    }

                    override fun onPauseAfterStart() {
                        //nop
                    }

                    override fun onNextClick() {
                        //nop
                    }

                    override fun onPreviousClick() {
                        //nop
                    }

                    override fun onQualityClick() {
                        //nop
                    }
                })
        } else {
            // An index outside the list reports an error and tracks WrongAdPositionException,
            // without finishing the block or re-enabling the panel.
            completionCallbacksListener.onPauseRollError()
            trackCreativeError(AdType.PAUSEROLL, WrongAdPositionException("Wrong ad position"))
        }
    }

    /**
     * Shows the post-roll at postRollIndex. If mAdPostRollErrorLoading is set, only an error is
     * reported and nothing is shown.
     */
    private fun showPostRoll() {
        Loggi.d(TAG, "show post-roll")
        var ad: Ad? = null
        if (mAdPostRollErrorLoading) {
            completionCallbacksListener.onPostRollError()
            return
        } else {
            ad = postRolls?.get(postRollIndex)
        }
        // An invalid entry moves the index on and calls PinkiePie.DianePie() when a manager
        // exists. This path has no exhaustion check and never calls finishPostRoll.
        if (!validateAd(ad, postRollIndex, 882)) {
            postRollIndex++
            if (postRollManager != null) {
                PinkiePie.DianePie()
            }
            return
        }
        adVideoPanelPresenter = AdVideoPanelPresenter(ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer)
        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(
            ValvoroSDK.getInstance(),
            ad,
            playerDataSource.drmInfo,
            object : AdVideoPanelPresenter.AdCallbacksListener {
                override fun updateTime(currentMillis: Int, fullTime: Int) {
                    adEventsListener.heartbeat(currentMillis / 1000)
                }

                override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                // Post-roll, like pre-roll, reacts to updateMuteState, inverting it into
                // setVolumeEnabled.
                override fun updateMuteState(mute: Boolean) {
                    Loggi.d(TAG, "mute postroll=$mute")
                    setVolumeEnabled(!mute)
                }

                override fun onMute(mute: Boolean) {
                }

                override fun showQualityControl(qualities: List<Quality>) {
                }

                // Unlike the other slots, onStart here does not hide the loading indicator or
                // touch the TNS heartbeat.
                override fun onStart() {
                    trackCreativeStart(AdType.POSTROLL)
                    setCurrentAdType(AdType.POSTROLL)
                    if (isPlayerHidden) {
                        adVideoPanelPresenter.pause()
                    }
                    // The cast holds because validateAd passed for this ad. ad is the local chosen
                    // at postRollIndex.
                    val adInfo = ad!!.info as VideoAdInfo
                    mVideoPlayer.setState(VideoPlayer.State.ADVERT)
                    completionCallbacksListener.onPostRollStarted(adInfo.id)
                    mAdVideoPanel.show()
                    mAdVideoPanel.showAdvertLabel(postRolls?.size ?: 0, postRollIndex)
                }

                override fun onSkipClicked() {
                    trackCreativeSkip(AdType.POSTROLL)

                    Loggi.w(TAG, "ADVERT SKIPPED: $postRollIndex")

                    postRollIndex++

                    if (postRollIndex >= postRolls?.size ?: 0) {
                        completionCallbacksListener.onPostRollCompleted()
                        if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
                        finishPostRoll()
                    }
                }

                override fun onCompletion() {
                    Loggi.w(TAG, "ADVERT_COMPLETE:$postRollIndex")

                    postRollIndex++

                    trackCreativeEnd(AdType.POSTROLL)

                    if (postRollIndex >= postRolls?.size ?: 0) {
                        completionCallbacksListener.onPostRollCompleted()
                        if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

                        finishPostRoll()
                    }
                }

                override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                    trackAdvertClick(AdType.POSTROLL)

                    // A closing click-through completes the block only when it was the last ad.
                    // The URL is forwarded after any finish.
                    if (closeAct == AdCloseEnum.YES) {
                        postRollIndex++
                        if (postRollIndex >= postRolls?.size ?: 0) {
                            completionCallbacksListener.onPostRollCompleted()
                            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)
                            finishPostRoll()
                        }
                        completionCallbacksListener.onClickThrough(url)
                    } else {
                        adVideoPanelPresenter.pause()
                        completionCallbacksListener.onPostRollPaused()
                        completionCallbacksListener.onClickThrough(url)
                    }
                }

                override fun onError(ex: Exception) {
                    mAdVideoPanel.hideLoading()
                    trackCreativeError(AdType.POSTROLL, ex)
                    Loggi.e(TAG, "ADVERT_ERROR: ${ex.message}")
                    // The index advances only after tracking. On the last ad the block is finished
                    // before onPostRollError is reported.
                    postRollIndex++
                    if (postRollIndex >= postRolls?.size ?: 0) {
                        finishPostRoll()
                        completionCallbacksListener.onPostRollError()
                    }
                }

                override fun onSeek(seekTo: Int) {}
                override fun onPauseClick() {
                    setTrackerOnBackground()
                }

                override fun onPlayClick() {
                    setTrackerOnResume()
                }

                override fun onStopClick() {
                    // nop
                }

                override fun onTimeLineChanged(seekTo: Long) {}
                override fun updateBufferingInfo(buffering: Int) {}

                override fun onInitBufferingStart() {
                    adEventsListener.onBuffering(true)
                }

                override fun onInitBufferingEnd() {
                    adEventsListener.onBuffering(false)
                }

                override fun onPauseAfterStart() {
                    //nop
                }

                override fun onNextClick() {
                    //nop
                }

                override fun onPreviousClick() {
                    //nop
                }

                override fun onQualityClick() {
                    //nop
                }
            })
    }

    /**
     * Ends the pre-roll block and resumes the main video. preRollIndex is not reset here; only
     * initDefaultValues sets it back to 0.
     */
    private fun finishPreRoll() {
        trackAdSlotComplete(AdType.PREROLL)
        clearCurrentAd()

        mVideoPlayer.setState(VideoPlayer.State.STARTED)

        resumeMainVideo()
    }

    /**
     * Ends the mid-roll block: it reports completion, tracks the slot and hides the ad panel. The
     * main video is shown and autoplayed only when the state is ADVERT, ERROR or NULL. The index
     * and insert-duration marker are reset for the next block.
     */
    private fun finishMidRoll() {
        completionCallbacksListener.onMidRollCompleted()
        trackAdSlotComplete(AdType.MIDROLL)
        clearCurrentAd()

        mAdVideoPanel.gone()
        if (state == VideoPlayer.State.ADVERT || state == VideoPlayer.State.ERROR || state == VideoPlayer.State.NULL) {
            showMainVideo(true, true)
        }
        midRollIndex = 0
        // -1.0 lets the next showMidRoll take a fresh slot duration.
        midRollInsertDuration = -1.toDouble()

        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    /**
     * Ends the pause-roll block. isAutoPlayMainVideoContent is passed to showMainVideo: it is true
     * after skip, completion, error and stopAdIfNeed, and false only after a closing click-through
     * on the last ad.
     */
    private fun finishPauseRoll(isAutoPlayMainVideoContent: Boolean) {
        trackAdSlotComplete(AdType.PAUSEROLL)
        clearCurrentAd()

        completionCallbacksListener.onPauseRollCompleted()

        // при скипе аутоплай
        showMainVideo(isAutoPlayMainVideoContent, true)

        // Unlike pre- and post-roll, the pause-roll index restarts at 0, so the next pause begins
        // from the first ad.
        pauseRollIndex = 0

        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    /**
     * Ends the post-roll block without showing or resuming the main video and without resetting
     * postRollIndex.
     */
    private fun finishPostRoll() {
        trackAdSlotComplete(AdType.POSTROLL)
        clearCurrentAd()

        mVideoPlayer.setState(VideoPlayer.State.STARTED)
    }

    override fun clearCurrentAd() {
        // A null ad type makes stopAdIfNeed take its else branch.
        setCurrentAdType(null)
    }

    /**
     * The parent's defaults are restored first, then all four slot indexes return to 0.
     */
    override fun initDefaultValues() {
        super.initDefaultValues()
        preRollIndex = 0
        postRollIndex = 0
        pauseRollIndex = 0
        midRollIndex = 0
    }

    /**
     * A new manager replaces the old one without stopping it. The list is cleared and refilled
     * with one placeholder per Modern entry that has a non-empty adServerUrl. Entries with an
     * empty URL are tracked as errors, and other AdObject kinds are skipped silently. For example,
     * [Modern("a"), Modern("")] gives one entry and one tracked error.
     */
    override fun prepareMidRolls(midRollUrls: List<AdObject>) {
        midRollManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.getAdfoxGetIdUrl(),
            mUserAgent
        )
        // The list object is created once and reused, so the callbacks that read midRolls see the
        // refilled contents.
        if (midRolls == null) {
            midRolls = ArrayList()
        }
        midRolls?.clear()
        for (midRollUrl in midRollUrls) {
            if (midRollUrl is AdObject.Modern) {
                if (midRollUrl.adServerUrl.isNotEmpty()) {
                    midRolls?.add(midRollManager?.addNewEmptyAd(884, midRollUrl.adServerUrl))
                } else {
                    trackCreativeError(AdType.MIDROLL, IllegalArgumentException("Vast url is null or empty"))
                }
            }
        }
    }

    /**
     * Works the same way as prepareMidRolls, with placement type 883 and PAUSEROLL error tracking.
     */
    override fun preparePauseRolls(pauseRollUrls: List<AdObject>) {
        pauseRollManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.getAdfoxGetIdUrl(),
            mUserAgent
        )
        if (pauseRolls == null) {
            pauseRolls = ArrayList()
        }
        pauseRolls?.clear()
        for (pauseRollUrl in pauseRollUrls) {
            if (pauseRollUrl is AdObject.Modern) {
                if (pauseRollUrl.adServerUrl.isNotEmpty()) {
                    pauseRolls?.add(pauseRollManager?.addNewEmptyAd(883, pauseRollUrl.adServerUrl))
                } else {
                    trackCreativeError(AdType.PAUSEROLL, IllegalArgumentException("Vast url is null or empty"))
                }
            }
        }
    }

    /**
     * Works the same way as prepareMidRolls, with placement type 882 and POSTROLL error tracking.
     */
    override fun preparePostRolls(postRollUrls: List<AdObject>) {
        postRollManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.getAdfoxGetIdUrl(),
            mUserAgent
        )
        if (postRolls == null) {
            postRolls = ArrayList()
        }
        postRolls?.clear()
        for (postRollUrl in postRollUrls) {
            if (postRollUrl is AdObject.Modern) {
                if (postRollUrl.adServerUrl.isNotEmpty()) {
                    postRolls?.add(postRollManager?.addNewEmptyAd(882, postRollUrl.adServerUrl))
                } else {
                    trackCreativeError(AdType.POSTROLL, IllegalArgumentException("Vast url is null or empty"))
                }
            }
        }
    }

    /**
     * Builds the pre-roll manager and list the same way as the other prepare methods, with
     * placement type 881. The result is true whenever preRollUrls has any entry, even if none was
     * added. For example, [Modern("")] returns true with an empty list, and tryShowPreRollSlot
     * then does nothing.
     */
    override fun preparePreRolls(preRollUrls: List<AdObject>, postRollUrls: List<AdObject>): Boolean {
        var hasPreRoll = false
        preRollManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.getAdfoxGetIdUrl(),
            mUserAgent
        )
        if (preRolls == null) {
            preRolls = ArrayList()
        }
        preRolls?.clear()
        for (preRollUrl in preRollUrls) {
            hasPreRoll = true
            if (preRollUrl is AdObject.Modern) {
                if (preRollUrl.adServerUrl.isNotEmpty()) {
                    preRolls?.add(preRollManager?.addNewEmptyAd(881, preRollUrl.adServerUrl))
                } else {
                    trackCreativeError(AdType.PREROLL, IllegalArgumentException("Vast url is null or empty"))
                }
            }
        }
        return hasPreRoll
    }

    /**
     * Only managers whose slot was started are stopped. The pre-, post-, pause- and mid-roll
     * references are then cleared, so a later slot needs its prepare* call to get a new manager.
     */
    override fun releaseAdManagers() {
        if (preRollStarted) preRollManager?.stop()
        if (postRollStarted) postRollManager?.stop()
        if (pauseRollStarted) pauseRollManager?.stop()
        if (midRollStarted) midRollManager?.stop()
        preRollManager = null
        postRollManager = null
        pauseRollManager = null
        midRollManager = null
    }

    /**
     * Stops the current presenter, if any, and finishes the block of the ad type being played.
     * Pause-roll finishes with autoplay. With no current ad type, only the type is cleared, and
     * the state is left as it is.
     */
    override fun stopAdIfNeed() {
        adVideoPanelPresenter?.stop()
        if (currentAdType != null) {
            when(currentAdType) {
                AdType.PREROLL -> {
                    finishPreRoll()
                }
                AdType.MIDROLL -> {
                    finishMidRoll()
                }
                AdType.PAUSEROLL -> {
                    finishPauseRoll(true)
                }
                AdType.POSTROLL -> {
                    finishPostRoll()
                }
            }
        } else {
            clearCurrentAd()
        }
    }

    override fun setInternalOnBufferingChangedListener() {
        // Replaces the player's buffering listener. The ADVERT state decides whether buffering is
        // reported to the ad listener or to the main buffering listener.
        mVideoPlayer.setOnBufferingChangedListener(object : VideoPlayer.OnBufferingChangedListener {
            override fun onBufferingChanged(isBuffering: Boolean) {
                currentCdn?.let { cdn ->
                    if (isBuffering) {
                        val currentTime = System.currentTimeMillis()
                        // A CDN buffering event is counted at most once per 15,000 ms. With
                        // lastBufferTimestamp at 100,000, buffering at 110,000 is not counted; at
                        // 120,001 it is counted and the timestamp moves.
                        if (currentTime - lastBufferTimestamp > 15000) {
                            lastBufferTimestamp = System.currentTimeMillis()
                            cdn.incrementBuffering()
                        }
                    }
                }

                // The tracker gets every buffering change, whether or not a CDN is set.
                setTrackerToBufferingState(isBuffering)

                if (isBuffering) {
                    // The main video panel's loading indicator follows buffering even while an ad
                    // is playing.
                    mVideoPanel.showLoading()
                    if (mVideoPlayer.currentState === VideoPlayer.State.ADVERT) {
                        adEventsListener.onBuffering(isBuffering)
                    } else {
                        bufferingPlayerListener.bufferingStart()
                    }
                } else {
                    mVideoPanel.hideLoading()
                    if (mVideoPlayer.currentState === VideoPlayer.State.ADVERT) {
                        adEventsListener.onBuffering(isBuffering)
                    } else {
                        bufferingPlayerListener.bufferingEnd()
                    }
                }
            }
        })
    }

    /**
     * Moves to the next pause-roll. When the list is exhausted or ads are disallowed, it
     * re-enables the main panel, restores muted volume and finishes with autoplay. Otherwise it
     * calls PinkiePie.DianePie() while a manager exists.
     */
    private fun nextPauseRoll() {
        mAdVideoPanel.hideLoading()
        pauseRollIndex++
        if (pauseRollIndex >= pauseRolls?.size!! || !isAdsAllowed) {
            mVideoPanel.enable()

            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

            finishPauseRoll(true)
        } else {
            if (pauseRollManager != null) {
                PinkiePie.DianePie()
            }
        }
    }

    /**
     * Moves to the next mid-roll. When the list is exhausted (size 0 if null) or ads are
     * disallowed, it restores muted volume and ends the block. Otherwise it calls
     * PinkiePie.DianePie() while a manager exists.
     */
    private fun nextMidRoll() {
        mAdVideoPanel.hideLoading()
        midRollIndex++
        if (midRollIndex >= midRolls?.size ?: 0 || !isAdsAllowed) {
            if (volumeState == VolumeState.MUTED) setVolumeEnabled(true)

            finishMidRoll()
        } else {
            if (midRollManager != null) {
                PinkiePie.DianePie()
            }
        }
    }
}
