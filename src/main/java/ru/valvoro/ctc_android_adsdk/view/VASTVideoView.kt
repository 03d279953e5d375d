/*
 * VASTVideoView plays one VAST video ad: it inflates a player layout and lays an overlay over it,
 * either one built by the settings' producer or the default AdSDKVastViewOverlay, for the counter,
 * skip, close and go-to controls. prepare must run before play, because it casts the content to
 * the model, creates the inner PlayerItem and attaches the overlay. play then suspends until
 * PlayerItem sends a value on a rendezvous channel from error, skip, close or success. PlayerItem
 * is the player's delegate: it turns player states and time points into tracking URL hits, sent on
 * IO coroutines, and into overlay updates on Main. Overlay callbacks route user actions to
 * PlayerItem and the tracking listener, and release cancels the view's scope.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VastVideoModel
import ru.valvoro.models.VideoClick

class VASTVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VastViewOverlayListener, AdView, CoroutineScope {
    /**
     * A SupervisorJob keeps one failing child coroutine, such as a URL hit, from cancelling its
     * siblings or the scope; release cancels it.
     */
    private val job = SupervisorJob()
    /**
     * Work runs on Default unless a launch names Main or IO, which every overlay and player update
     * here does.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + job

    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    /**
     * Set only in prepare; PlayerItem is created after it, so its reads of model are always
     * initialized.
     */
    private lateinit var model: VastVideoModel

    private var vastViewOverlay: VastViewOverlay? = null
    private var playerItem: PlayerItem? = null
    private var settings: VastSettings? = null

    init {
        // The inflated layout must contain player_layer, because PlayerItem looks the player up by
        // that id.
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
        isFocusable = false
    }

    /******
     * CONTROL FUNCS
     */

    override fun prepare(content: kotlin.Any?, adSettings: AdSettings) {
        // Throws ClassCastException for any other content, including null.
        model = content as VastVideoModel
        playerItem = PlayerItem()
        // Settings that are not VastSettings leave this null, so tracking callbacks, the URL
        // handler and confirmation are skipped and forceHttps defaults to false.
        settings = adSettings as? VastSettings
        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay?.setActionListener(this)
        // A produced overlay view may still be attached to another parent, and addView would throw
        // for a child that already has one, so it is detached first.
        vastViewOverlay?.view?.run {
            (parent as? ViewGroup)?.removeView(this)
        }
        // Added after inflation, so the overlay draws above the player layer.
        addView(vastViewOverlay?.view)
    }

    override suspend fun play() {
        // Suspends until PlayerItem's play coroutine finishes; returns at once if prepare was
        // never called.
        playerItem?.play()?.join()
    }

    override fun release() {
        playerItem?.reset()
        // After this the scope is cancelled, so coroutines launched from the view later never run.
        coroutineContext.cancel()
    }

    /******
     * OVERLAY CALLBACK
     */

    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        // resume sends the resume tracking events and restarts the player.
        playerItem?.resume()
        vastViewOverlay?.isPlaying(true)
    }

    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        playerItem?.goto(context)
    }

    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        playerItem?.close()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing window focus pauses the player directly, without pause tracking, and shows the
        // paused state; playback comes back only through onPlay.
        if (!hasWindowFocus) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.pause()
            vastViewOverlay?.isPlaying(false)
        }
    }

    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        playerItem?.skip()
    }

    /******
     * PLAYER CONTROL
     */

    fun updateCounter(position: Double, total: Double) {
        // The position is truncated for the listener, so 12.9 seconds is reported as 12.
        launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(position.toInt())
            vastViewOverlay?.updateCounter(position, total)
        }
    }

    /**
     * Inner class, so it reads the view's model, settings and overlay and launches in the view's
     * scope.
     */
    private inner class PlayerItem : PlayerLayerViewDelegate {

        /**
         * Null if the layout lacks the view; every player use goes through ?. so calls become
         * no-ops.
         */
        private val player = findViewById<PlayerLayerView>(R.id.player_layer)
        /**
         * Rendezvous channel: send suspends until play's receive takes the value, and play ignores
         * the value itself.
         */
        private val channel = Channel<Boolean>()
        private var isPlaying = false

        private var active = false
        private var isLoading = false
        private var interactive = false
        private var canSkip = false
        private var canClose = false
        private var canGoto = false
        private var canGoToByLabel = false
        /**
         * The ad whose start and impression URLs were already sent, so a repeated ReadyToPlay for
         * the same adId does not send them again.
         */
        private var lastAdId: String? = null

        init {
            setActive(true)
        }

        /**
         * Clearing the listener stops state callbacks into this item, and the player is paused.
         */
        fun setActive(active: Boolean) {
            this.active = active
            if (active) {
                player?.listener = this
            } else {
                player?.listener = null
                player?.pause()
            }
        }

        /**
         * Any exception from preparing or waiting is swallowed, so the job completes and play's
         * join returns.
         */
        fun play(): Job = launch(Dispatchers.Main) {
            try {
                preparePlayerForNewAd()
                // Waits here until error, skip, close or success sends on the channel.
                channel.receive()
            } catch (e: Exception) {

            }
        }

        fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        fun error() {
            model.errors.forEach {
                val url = Uri.parse(it)
                hitUrl(url)
            }

            // The send suspends until play receives it, so it runs in its own coroutine instead of
            // blocking error.
            launch {
                channel.send(false)
            }

            multicast { it.onAdError(this@VASTVideoView) }

            reset()
        }

        fun skip() {
            track(TrackingEvent.EventType.skip)
            // Also hits each SkipAd extension URL; entries with a null value are passed over.
            model.extensions.filterIsInstance<Extension.SkipAd>()
                .forEach { addClick ->
                    val url = addClick.value ?: return@forEach
                    hitUrl(url)
                }
            reset()

            multicast { it.onAdFinished(this@VASTVideoView) }

            launch {
                // Goes through the outer playerItem field, which is this same instance once
                // prepare has run.
                playerItem?.channel?.send(false)
            }
        }

        /**
         * close tells no listeners itself; openAd with CloseAct notifies them before calling it.
         */
        fun close() {
            track(TrackingEvent.EventType.close)
            reset()

            launch {
                playerItem?.channel?.send(false)
            }
        }

        fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        fun success() {
            track(TrackingEvent.EventType.complete)

            // Listeners hear onAdFinished only after play's receive has taken the value, while
            // reset runs without waiting.
            launch {
                channel.send(false)
                multicast { it.onAdFinished(this@VASTVideoView) }
            }

            reset()
        }

        fun goto(context: VastViewGoToContext) {
            // Go-to works only for ads marked IsClickable; label taps also need canGoToByLabel,
            // which a TV player always keeps false.
            if (!canGoto) {
                return
            }

            if (context == VastViewGoToContext.Label && !canGoToByLabel) {
                return
            }

            showDialog(context)
        }

        fun openAd(context: VastViewGoToContext) {
            // Label taps also hit every AddClick extension URL.
            if (context == VastViewGoToContext.Label) {
                model.extensions.filterIsInstance<Extension.AddClick>().forEach {
                    hitUrl(it.value)
                }
            }

            // Every video click that is not of type through is treated as tracking and hit; the
            // first through click is the link opened.
            val trackingEventVideoClicks = model.videoClicks.filter {
                it?.type != VideoClick.ClickType.through
            }

            trackingEventVideoClicks.mapNotNull { it?.clickUrl }.forEach {
                hitUrl(it)
            }

            // Without a through URL the method stops here and the ad is neither paused nor closed.
            val uri = model.videoClicks
                .firstOrNull { it?.type == VideoClick.ClickType.through }?.clickUrl
                ?: return

            // A host-supplied handler takes precedence over the system VIEW intent.
            val showUrlHandler = settings?.showUrlHandler
            if (showUrlHandler != null) {
                showUrlHandler.invoke(uri.toString())
            } else {
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = uri
                }.takeIf {
                    // If no activity can handle the intent, the method returns without pausing or
                    // closing.
                    it.resolveActivity(this@VASTVideoView.context.packageManager) != null
                }?.let { this@VASTVideoView.context.startActivity(it) } ?: return
            }

            val closeAct =
                model.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()

            // CloseAct true ends the ad once the link is opened; otherwise the ad only pauses.
            if (closeAct?.value == true) {
                multicast { it.onAdFinished(this@VASTVideoView) }
                close()
            } else {
                pause()
            }
        }

        private fun preparePlayerForNewAd() {
            // Resets the counter and every state flag before the new player handlers are
            // registered and the URL is loaded.
            updateCounter(0.0, model.creativeDuration)
            player?.pause()
            setActive(true)
            setCanSkip(false)
            setCanClose(false)
            setLoading(true)
            setInteractive(false)
            isPlaying = false
            canGoto = model.extensions.filterIsInstance<Extension.IsClickable>()
                .firstOrNull()?.value ?: false

            // Label go-to is open from the start only when there is no StartTime extension;
            // otherwise a StartTime point opens it later.
            val canGoToByLabel = canGoto &&
                    model.extensions.none { it is Extension.StartTime }
            setCanGoToByLabel(canGoToByLabel)

            vastViewOverlay?.adTitleText(resources.getText(R.string.default_ad_title).toString())

            // Quartiles come from the creative duration: for 20.0 seconds they fire at 5.0, 10.0
            // and 15.0.
            player?.pointsHandlers?.run {
                addAll(
                    listOf(
                        Once(model.creativeDuration * 0.25) {
                            track(TrackingEvent.EventType.firstQuartile)
                        },
                        Once(model.creativeDuration * 0.5) {
                            track(TrackingEvent.EventType.midpoint)
                        },
                        Once(model.creativeDuration * 0.75) {
                            track(TrackingEvent.EventType.thirdQuartile)
                        },
                        Any {
                            updateCounter(it, model.creativeDuration)
                        }
                    )
                )
            }

            model.extensions.forEach {
                when (it) {
                    is Extension.LinkTxt -> vastViewOverlay?.adLinkText(it.value)
                    is Extension.AdTitle -> vastViewOverlay?.adTitleText(it.value)
                    is Extension.SkipTime -> {
                        // SkipTime enables skip and SkipTime2 enables close, each once its time
                        // point is reached.
                        player?.pointsHandlers?.add(Once(it.value) {
                            setCanSkip(true)
                        })
                    }
                    is Extension.SkipTime2 -> {
                        player?.pointsHandlers?.add(Once(it.value) {
                            setCanClose(true)
                        })
                    }
                    is Extension.FiveSecondPoint -> {
                        // The five-second URL fires at 5.0 seconds whatever the creative's length.
                        player?.pointsHandlers?.add(Once(5.0) {
                            hitUrl(it.value)
                        })
                    }
                    is Extension.StartTime -> if (canGoto) {
                        player?.pointsHandlers?.add(Once(it.value) {
                            setCanGoToByLabel(true)
                        })
                    }
                    else -> {}
                }
            }

            player?.listener = this
            player?.playUrl(model.videoUrl)
            // Loads the ad URL and starts from position 0.0.
            player?.seek(0.0)
        }

        /**
         * Pauses and releases the player and clears isPlaying; the active flag and listener are
         * left unchanged.
         */
        fun reset() {
            player?.pause()
            player?.releasePlayer()

            isPlaying = false
        }

        fun hitUrl(url: Uri) {
            // Each hit is a separate fire-and-forget coroutine on IO; without settings forceHttps
            // is false.
            launch(Dispatchers.IO) {
                NetworkManagerImpl.touch(url, settings?.forceHttps ?: false)
            }
        }

        /**
         * Hits every tracking event of the given type, so two events with the same type fire two
         * requests.
         */
        private fun track(type: TrackingEvent.EventType) {
            val trackingEvent = model.trackingEvents.filter {
                it?.type == type
            }

            val uris = trackingEvent.mapNotNull { Uri.parse(it?.trackUrl) }

            uris.forEach {
                hitUrl(it)
            }
        }

        /******
         * PLAYER STATE
         */

        private fun setInteractive(interactive: Boolean) {
            this.interactive = interactive
            // The whole view is clickable only while interactive, which ReadyToPlay turns on.
            this@VASTVideoView.isClickable = interactive
            vastViewOverlay?.isInteractive(interactive)
        }

        private fun setCanSkip(canSkip: Boolean) {
            this.canSkip = canSkip
            // Each state setter updates its field at once but posts the overlay change to Main, so
            // it can be called from any thread.
            launch(Dispatchers.Main) {
                vastViewOverlay?.canSkip(canSkip)
            }
        }

        private fun setCanClose(canClose: Boolean) {
            this.canClose = canClose
            launch(Dispatchers.Main) {
                vastViewOverlay?.canClose(canClose)
            }
        }

        private fun setCanGoToByLabel(canGoToByLabel: Boolean) {
            val isTvPlayer = settings?.isTvPlayer ?: false
            // A TV player always forces false, even after a StartTime point is reached.
            val canGoTo = canGoToByLabel && !isTvPlayer
            this.canGoToByLabel = canGoTo
            launch(Dispatchers.Main) {
                vastViewOverlay?.canGoto(canGoTo)
            }
        }

        private fun setLoading(loading: Boolean) {
            this.isLoading = loading
            launch(Dispatchers.Main) {
                settings?.vastTrackingListener?.onBuffering(loading)
                vastViewOverlay?.isLoading(loading)
            }
        }

        /******
         * PLAYER DELEGATE
         */

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.Error -> error()
                PlayerState.ReadyToPlay -> {
                    // On the first ReadyToPlay for an adId, sends CustomTracking and impression
                    // URLs, then start and creativeView events.
                    if (lastAdId != model.adId) {
                        lastAdId = model.adId

                        (model.extensions
                            .filterIsInstance<Extension.CustomTracking>()
                            .mapNotNull { it.value } +
                                model.impression.mapNotNull { Uri.parse(it) })
                            .forEach { hitUrl(it) }

                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)
                    }
                    setInteractive(true)
                }
                // Buffering shows loading only when the player is not playing.
                PlayerState.Buffering -> if (!isPlaying) {
                    setLoading(true)
                }
                PlayerState.BufferFinished -> {
                    setLoading(false)
                }
                PlayerState.PlayedToTheEnd -> success()
                else -> {}
            }
        }

        override fun playerIsPlaying(player: PlayerLayerView, isPlaying: Boolean) {
            // Any change in the playing state also clears loading.
            this.isPlaying = isPlaying
            setLoading(false)
        }

        override fun playerPlayTimeDidChange(
            player: PlayerLayerView,
            currentTime: Double,
            duration: Double
        ) {

        }

        private fun showDialog(context: VastViewGoToContext) {
            // Without an adShowConfirmation nothing happens and the go-to is dropped; declining
            // resumes playback through onPlay, which also reports play to the tracking listener.
            settings?.adShowConfirmation?.invoke {
                if (it) {
                    openAd(context)
                } else {
                    this@VASTVideoView.onPlay()
                }
            }
        }
    }
}
