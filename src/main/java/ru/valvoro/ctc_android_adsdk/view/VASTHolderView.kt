/*
 * Resolves a VAST response and plays its ads inside a full-screen black FrameLayout. prepare must
 * run first, because every lazy chain reads the VAST and the settings it stores. vastAds starts
 * one unwrap coroutine per ad. vastMetas and metaPromise turn the resolved ads into an AdMeta for
 * getMeta, while playAds and playPromise show a video, MRAID or VPAID child view for each linear
 * creative, ad by ad. All coroutines are children of holderJob, so release stops pending work and
 * releases the current child view.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout

import java.util.UUID

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.getDelayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.MediaFile
import ru.valvoro.models.VAST
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VPaidParameters
import ru.valvoro.models.VPaidViewMode
import ru.valvoro.models.VastVideoModel

class VASTHolderView constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defaultStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defaultStyleAttr),
    AdView, AdViewListener {
    /**
     * Assigned only in prepare; touching vastAds, getMeta or play before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vast: VAST
    /**
     * Replaced by each launch method and released in release.
     */
    private var currentAdView: AdView? = null
    /**
     * One random id per holder, sent with every listener callback so the events of one holder can
     * be grouped.
     */
    private val sessionId = UUID.randomUUID().toString()

    /**
     * A SupervisorJob keeps one failed ad coroutine from cancelling its siblings, yet cancelling
     * it cancels them all.
     */
    private val holderJob = SupervisorJob()

    override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    /**
     * Child VPAID and video views register this holder as a delegate, so their errors and finishes
     * are relayed to this holder's own listeners.
     */
    override fun onAdError(view: AdView) {
        multicast { it.onAdError(view) }
    }

    override fun onAdFinished(view: AdView) {
        multicast { it.onAdFinished(view) }
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Null when prepare gets non-VAST settings. Then no media file matches for meta, isTvPlayer
     * counts as false and listener calls are skipped.
     */
    private var settings: VastSettings? = null

    private var adIterator: Iterator<Ad?>? = null

    // Falls back to the whole list when no video file is below the bitrate limit.
    fun getPreferredBitrateFile(
        mediaFiles: List<MediaFile>,
        maxBitrate: Double = Double.MAX_VALUE
    ): MediaFile = mediaFiles.filter { it.fileType == AdMediaFileType.VIDEO }
        .filter { it.bitrate < maxBitrate }
        .maxByOrNull { it.bitrate } ?: mediaFiles.minByOrNull { it.bitrate }!!

    /**
     * Pods take precedence over plain ads, and each pod's second element is used. Null entries are
     * dropped. Every fetchAdContentAsync starts at once, so all wrapper chains resolve in parallel
     * on first access.
     */
    private val vastAds by lazy {
        @Suppress("UnstableApiUsage")
        val adList = if (vast.pods.isNotEmpty()) vast.pods.map { it.second }
        else vast.ads.toList()

        adList.filterNotNull().getDelayed().map { fetchAdContentAsync(it) }
    }

    /**
     * Only the first creative of each resolved ad decides its meta.
     */
    private val vastMetas by lazy {
        @Suppress("DEPRECATION")
        vastAds.map { deferredAd ->
            GlobalScope.async(holderJob) {
                val ad = deferredAd.await()
                val creative = ad?.creatives?.firstOrNull()
                if (creative !is Creative.Linear) return@async NoBannerMeta
                // The found file serves only as a presence check. A file counts when its type is
                // supported and listed in settings.fileTypes, and with null settings none counts.
                val mediaFile = creative.mediaFiles.firstOrNull {
                    it.fileType != AdMediaFileType.NOT_SUPPORTED && settings?.fileTypes?.contains(it.fileType) ?: false
                } ?: return@async NoBannerMeta

                // The ad is non-null here because a creative was found. The first Exclusive
                // extension gives the flag, defaulting to false.
                return@async VastAdMeta(
                    ad!!.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value
                        ?: false
                )
            }
        }
    }

    /**
     * Starts at depth 0 under holderJob, so release cancels it.
     */
    fun fetchAdContentAsync(ad: Ad): Deferred<Ad.InLine?> = GlobalScope.async(holderJob) {
        unwrap(ad, 0)
    }

    /**
     * vastMetas goes to pipeAsync with a predicate matching NoBannerMeta, and a null outcome
     * becomes NoBannerMeta.
     */
    private val metaPromise by lazy {
        @Suppress("DEPRECATION")
        GlobalScope.async(holderJob) {
            vastMetas.pipeAsync {
                it is NoBannerMeta
            }.await() ?: NoBannerMeta
        }
    }

    /**
     * The first call starts the whole lazy chain, including every unwrap.
     */
    suspend fun getMeta(): AdMeta = metaPromise.await()

    /**
     * Started lazily, so an ad begins only when playPromise awaits it.
     */
    private val playAds by lazy {
        vastAds.map { adP ->
            @Suppress("RedundantSuspendModifier", "DEPRECATION")
            GlobalScope.async(holderJob, start = CoroutineStart.LAZY) {
                // An ad whose unwrap gave null is skipped without an error.
                val ad = adP.await() ?: return@async
                val creatives = ad.creatives.filterIsInstance<Creative.Linear>()
                    .filter { it.hasMRAID || it.hasVPAID || it.hasVideo }
                val isTvPlayer = settings?.isTvPlayer ?: false
                creatives.forEach { creative ->
                    when {
                        creative.hasVideo -> {
                            val vastVideoModel = makeVastVideoModel(ad, creative)
                            launchVideoView(ad, vastVideoModel)
                        }

                        creative.hasMRAID && !isTvPlayer -> {
                            // The first media file is taken as the MRAID page, whatever its type.
                            val mraidLink = creative.mediaFiles.first().url
                            launchMraid(ad, mraidLink)
                        }

                        creative.hasVPAID && !isTvPlayer -> {
                            val vPaidModel = makeVpaidModel(ad, creative)
                            launchVPaidView(vPaidModel)
                        }

                        else -> multicast { it.onAdError(this@VASTHolderView) }
                    }
                }

            }
        }
    }

    private val playPromise by lazy {
        @Suppress("RedundantSuspendModifier", "DEPRECATION")
        GlobalScope.async(holderJob) {
            // Awaiting the lazy deferreds in turn plays ad n+1 only after ad n's play has
            // returned.
            playAds.forEach { it.await() }
        }
    }

    /**
     * Suspends until every ad has played.
     */
    override suspend fun play() {
        playPromise.await()
    }

    /**
     * The hard cast throws ClassCastException unless content is a VAST.
     */
    override fun prepare(content: kotlin.Any?, adSettings: AdSettings) {
        vast = content as VAST
        this.settings = adSettings as? VastSettings
        setBackgroundColor(Color.BLACK)

        adIterator = if (vast.pods.isNotEmpty())
            vast.pods.map { it.second }.iterator()
        else vast.ads.iterator()

    }

    override fun release() {
        // Cancels pending unwraps, metas and playback before releasing the visible child.
        holderJob.cancel()
        currentAdView?.release()
    }

    suspend fun launchMraid(ad: Ad.InLine, mraidLink: String) {
        currentAdView = MraidView(context)
        withContext(Dispatchers.Main) {
            removeAllViews()
            addView(currentAdView as MraidView)
        }
        // The deferred body is passed unawaited, so MraidView receives the download itself.
        val bodyP = NetworkManagerImpl.getData(mraidLink, true)
        withContext(Dispatchers.Main) {
            (currentAdView as MraidView).prepare(
                bodyP,
                settings as MraidSettings
            )
            // start and end listener calls bracket play, so end fires only after play returns.
            settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
            currentAdView?.play()
            settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
        }
    }

    suspend fun launchVPaidView(
        vPaidModel: VPaidModel
    ) {
        currentAdView = VPaidView(context).apply { multicast.addDelegate(this@VASTHolderView) }
        withContext(Dispatchers.Main) {
            removeAllViews()
            addView(currentAdView as VPaidView)
        }

        withContext(Dispatchers.Main) {
            // With null settings, prepare is skipped but play still runs.
            settings?.let {
                (currentAdView as VPaidView).prepare(
                    vPaidModel,
                    it
                )
            }
            currentAdView?.play()
        }
    }

    suspend fun launchVideoView(
        ad: Ad.InLine,
        vastVideoModel: VastVideoModel
    ) {
        withContext(Dispatchers.Main) {
            // Created on the main thread, detached from the previous child by removeAllViews.
            currentAdView = VASTVideoView(context).apply { multicast.addDelegate(this@VASTHolderView) }
            removeAllViews()
            addView(currentAdView as VASTVideoView)
            settings?.let {
                (currentAdView as VASTVideoView).prepare(
                    vastVideoModel, settings as VastSettings
                )
            }
            settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
            currentAdView?.play()
            settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
        }
    }

    /**
     * With the default limit, getPreferredBitrateFile picks the highest-bitrate video file; video
     * files at 500 and 1200 give 1200. With no video files it takes the lowest-bitrate file of any
     * type, and an empty list throws.
     */
    fun makeVastVideoModel(
        ad: Ad,
        creative: Creative.Linear
    ): VastVideoModel {
        val vastVideoModel = with(ad) {
            VastVideoModel(
                this.ID,
                getPreferredBitrateFile(creative.mediaFiles).url,
                creative.trackingEvents,
                extensions,
                impression,
                creative.duration,
                creative.videoClicks,
                errors
            )
        }
        return vastVideoModel
    }

    fun makeVpaidModel(
        ad: Ad.InLine,
        creative: Creative.Linear
    ): VPaidModel {
        // first throws NoSuchElementException when no VPAID file exists.
        val mediaFile = creative.mediaFiles.first { it.fileType == AdMediaFileType.VPAID }
        val url = mediaFile.url

        val displaySize = Point()
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getSize(displaySize)
        // Width and height are truncated to Int.
        val vPaidParameters = VPaidParameters(
            mediaFile.width.toInt(),
            mediaFile.height.toInt(),
            mediaFile.bitrate,
            VPaidViewMode.FULLSCREEN,
            creative.adParameters
        )
        val vPaid = with(ad) {
            VPaidModel(
                url,
                vPaidParameters,
                extensions,
                creative.videoClicks.toList(),
                impression,
                creative.trackingEvents
            )
        }
        return vPaid
    }

    // Follows wrapper ads until an inline ad is reached, at most five levels deep.
    suspend fun unwrap(
        item: Ad?,
        level: Int
    ): Ad.InLine? = when {
        // A chain can have four wrappers with the inline ad at depth 4. A fifth wrapper's fetched
        // ad arrives at depth 5 and throws. The throw is inside depth 4's try, so that wrapper
        // reports the error and returns null.
        level >= 5 -> throw Exception("Vast loading recursion")

        item is Ad.InLine -> {
            // An inline ad ends processing and is returned unchanged.
            settings?.vastProcessingListener?.endProcessingAd(item, sessionId)
            item
        }

        item is Ad.Wrapper -> {
            settings?.vastProcessingListener?.gotWrapperAd(item, sessionId)
            try {
                NetworkManagerImpl.getData(item.referenceUri, settings?.forceHttps ?: false).await()
                    .let { str ->
                        val newVast = VAST.createFromXml(str)

                        // Only the first ad of a wrapper's response is followed. With none, the
                        // listener hears of it and unwrap(null) returns null through the else
                        // branch.
                        val nextVastItem = newVast.ads.firstOrNull()
                        if (nextVastItem == null) settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(item, sessionId)
                        else nextVastItem += (item)
                        unwrap(
                            nextVastItem,
                            level + 1
                        )
                    }

            } catch (e: Exception) {
                // Network, parse and depth failures all land here and report against this wrapper.
                settings?.vastProcessingListener?.gotErrorWhileUnwrap(item, e, sessionId)
                // Each error URI is pinged in its own IO coroutine outside holderJob, so release
                // does not cancel these pings.
                item.errors.map { Uri.parse(it) }
                    .forEach { GlobalScope.launch(Dispatchers.IO) { NetworkManagerImpl.touch(it, settings?.forceHttps ?: false) } }
                null
            }
        }

        else -> null
    }
}
