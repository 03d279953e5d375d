/*
 * Drives video ad playback for a Player. initialize() decodes an ad description into a
 * DomainAdModel, trying one JSON format and then another, and turns mid- and content-roll points
 * into track actions, while player callbacks start the pre, pause, pre-pause and post rolls. Every
 * roll is played by a RollAds, which builds one AdViewer per non-empty URL, checks them, then
 * plays them up to a limit and may add a promo. Only one roll is current: starting a new one
 * cancels the previous, and cancel() and refresh() act on it. While an ad plays, player.canPlay is
 * false and a loader view covers the inline view.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.horovodovodo4ka.kodable.core.types.kodablePath
import pro.horovodovodo4ka.kodable.core.utils.dekode
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.delayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdLoadingOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.OncePrecise
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.AdControllerListener
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.BasicRollDescription
import ru.valvoro.models.DomainAdModel
import ru.valvoro.models.HssAdModelKodable
import ru.valvoro.models.RollType
import ru.valvoro.models.SirenAdModelKodable

/**
 * Acts both as a listener of the player and as the AdController given to callers; init wires the
 * two directions together.
 */
internal class VideoAdsControllerImpl(
    private val player: Player,
    private var settings: AdSettings
) : PlayerListener, AdController {
    /**
     * Stays null until initialize() succeeds, so player callbacks that arrive earlier start no
     * basic rolls.
     */
    private var domainModel: DomainAdModel? = null
    /**
     * The roll now loading or playing; playConcreteRollType cancels it and replaces it when a new
     * roll starts.
     */
    private var currentRoll: RollAds? = null
    private val listeners: MulticastDelegate<AdControllerListener> = MulticastDelegate()
    private var loaderLayout: FrameLayout? = null
    /**
     * Random for each controller and appended as the "pr" query parameter to every ad URL of every
     * roll.
     */
    private val sessionId = Random.nextUInt()
    private var loadingOverlay: AdLoadingOverlay? = null

    /**
     * Holds one entry per mid- and content-roll point; playerPlayed drops each entry whose
     * process() returns false.
     */
    private val trackActions = arrayListOf<TrackAction>()

    /**
     * One ad break: ad URLs played in order, an optional promo URL and the most ads to count. Its
     * properties are lazy, so nothing is built until check or playDeferred is first read.
     */
    inner class RollAds(
        private val urls: List<String>,
        private val rollType: RollType,
        private val promoUrl: String?,
        private val limit: Int,
        private val settings: AdSettings
    ) {
        // Random for each roll and sent as "eid1", so all requests of one break share it while
        // other breaks get their own.
        private val id: UInt = Random.nextUInt()

        private val viewers by lazy {
            // Empty URLs are dropped before indexing, so the index passed to adLoadingCallback
            // counts only the kept URLs: for ["", "a", "b"], "a" gets 0 and "b" gets 1.
            urls
                .filter { it.isNotEmpty() }
                .map {
                    val uri = Uri.parse(it).buildUpon()
                    uri.appendQueryParameter("eid1", id.toString())
                    uri.appendQueryParameter("pr", sessionId.toString())
                    // Custom parameters come after eid1 and pr; appendQueryParameter adds rather
                    // than replaces, so a custom key with the same name yields two values.
                    settings.customQueryParams().entries.forEach { entry ->
                        uri.appendQueryParameter(entry.key, entry.value)
                    }
                    uri.build().toString()
                }
                .mapIndexed { index, url -> Triple(AdViewer(settings, url), index, url) }
                .delayed.map {
                    settings.adLoadingCallback?.invoke(rollType, it.second, it.third)
                    it
                }
        }

        // One prepareAd() result per viewer, in URL order, which check combines.
        private val checkers by lazy {
            viewers.map { it.first.prepareAd() }
        }

        private var currentViewer: AdViewer? = null

        // One deferred per viewer pairing its prepareAd() and playAd() results; each viewer is
        // stored in currentViewer so that cancel() and restoreState() can reach it.
        private val players by lazy {
            viewers.map {
                val viewer = it.first
                currentViewer = viewer
                GlobalScope.async {
                    // both requests start before either is awaited
                    val check = viewer.prepareAd()
                    val result = viewer.playAd()
                    check.await() to result.await()
                }
            }
        }

        // The predicate given to pipeAsync is true only for NoBannerAdMeta results;
        // playConcreteRollType skips playback when the combined result is a NoBannerAdMeta.
        val check: Deferred<AdMeta> by lazy {
            checkers.pipeAsync { it is NoBannerAdMeta }
        }

        // Plays the roll's ads, then, for an exclusive roll with a promo URL, one extra AdViewer
        // for that promo.
        private val playDeferred: Deferred<Unit> by lazy {
            GlobalScope.async {
                // Counts only ads that returned a banner; NoBannerAdMeta results never raise it.
                var count = 0
                val check = check.await()
                // The roll is exclusive only when the combined check is a VastAdMeta with
                // isExclusive set.
                val isExclusive = (check as? VastAdMeta)?.isExclusive ?: false
                players.pipeAsync {
                    (it.first as? NoBannerAdMeta)
                        ?.let { true }
                        ?: run {
                            count++;

                            // The predicate turns false at the first counted ad when exclusive, or
                            // once count reaches limit. With limit 2 and no exclusivity, the first
                            // ad gives count 1 (true) and the second gives count 2 (false); a
                            // limit of 0 or 1 gives false on the first ad.
                            if (((isExclusive) && (count == 1)) || count >= limit) {
                                false
                            } else true
                        }
                }.await()

                (if (isExclusive) promoUrl else null)
                    ?.let { AdViewer(settings, it).playAd() }
                    ?.await()
            }
        }

        // Stops the check, the viewer recorded in currentViewer and the playback.
        fun cancel() {
            check.cancel()
            currentViewer?.cancel()
            playDeferred.cancel()
        }

        // Always returns playDeferred; the return type is nullable although the value is not.
        fun playAsync(): Deferred<Unit>? = playDeferred

        // Returns null while no viewer has been recorded.
        fun restoreState(): Unit? = currentViewer?.restoreAd()
    }

    init {
        // Two-way wiring: the controller hears player events, and the player hears controller
        // events such as onAdControllerReady.
        player.listeners.addDelegate(this)
        listeners.addDelegate(player)
    }

    /**
     * Does nothing when no loader is shown. The view is removed on the main thread, and clearing
     * loaderLayout afterwards lets showLoader() add a new one.
     */
    private suspend fun hideLoader() {
        if (loaderLayout == null) return

        withContext(Dispatchers.Main) {
            (loaderLayout?.parent as? ViewGroup)?.removeView(loaderLayout)
            loadingOverlay?.endLoadingAnimation()
        }

        loaderLayout = null
    }

    /**
     * Runs without waiting on GlobalScope; forceBlock is true only for the preroll call from
     * playerWillStartPlaying.
     */
    private fun playBasicRoll(rollType: RollType, description: BasicRollDescription, forceBlock: Boolean) {
        GlobalScope.launch {
            playRollType(description.rollData.urls, rollType, description.rollData.promoUrl, description.limit, forceBlock)
        }
    }

    /**
     * Used by the mid- and content-roll track actions and never blocks the player before the
     * check.
     */
    private fun playPointedRoll(rollType: RollType, urls: List<String>, promoUrl: String?, limit: Int) {
        GlobalScope.launch {
            playRollType(urls, rollType, promoUrl, limit, false)
        }
    }

    private suspend fun playRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl: String?,
        limit: Int,
        forceBlock: Boolean
    ) {

        // There is nothing to play when the promo URL is blank and every ad URL is blank.
        if (promoUrl.isNullOrBlank() && !urls.any { it.isNotBlank() }) return

        // With forceBlock, the player stays blocked and the loader stays shown during the check
        // too, even if the check finds no banner.
        if (forceBlock) {
            player.canPlay = false
            showLoader()
        }

        try {
            playConcreteRollType(urls, rollType, promoUrl, limit)
        } finally {
            if (forceBlock) {
                hideLoader()
                player.canPlay = true
            }
        }
    }

    private suspend fun playConcreteRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl: String?,
        limit: Int
    ) {
        // Only one roll runs at a time: the previous roll is cancelled before its replacement is
        // stored.
        currentRoll?.cancel()
        val roll = RollAds(urls, rollType, promoUrl, limit, settings)
            .also { currentRoll = it }

        val check = roll.check.await()

        // With no banner, return before touching the player or the loader.
        if (check is NoBannerAdMeta) return

        player.canPlay = false
        // When forceBlock has already shown the loader, this call returns early; hideLoader()
        // below removes the loader, so the outer hideLoader() then does nothing.
        showLoader()
        roll.playAsync()?.join()
        hideLoader()
        player.canPlay = true
    }

    /**
     * initData must be a JSON String or a UTF-8 ByteArray; any other type throws
     * UnsupportedOperationException. Calling this again appends a second set of track actions.
     */
    override fun initialize(initData: Any, jsonPath: String?) {
        val kodableModel: DomainAdModel = when (initData) {
            is String -> decodeAdModel(initData, jsonPath)
            is ByteArray -> decodeAdModel(String(initData, Charsets.UTF_8), jsonPath)
            else -> throw UnsupportedOperationException()
        }

        // Each mid-roll point becomes an OncePrecise action holding that point and a callback that
        // plays the point's prepared URLs with the shared mid-roll limit.
        trackActions.addAll(
            kodableModel.midRoll.rollData.map { OncePrecise(it.point, 1.0) { playPointedRoll(RollType.midroll, it.preparedUrls, it.promoUrl, kodableModel.midRoll.limit) } }
        )
        trackActions.addAll(
            kodableModel.contentRoll.rollData.map {
                OncePrecise(it.point, 1.0) {
                    playPointedRoll(RollType.contentroll, it.preparedUrls, it.promoUrl, kodableModel.contentRoll.limit)
                }
            }
        )

        // Listeners receive all mid-roll points followed by all content-roll points.
        listeners { listener ->
            listener.onAdControllerReady(
                this@VideoAdsControllerImpl,
                kodableModel.midRoll.rollData.map { it.point } +
                        kodableModel.contentRoll.rollData.map { it.point }
            )
        }

        // Set last, so basic rolls start only after decoding and the track actions are in place.
        this.domainModel = kodableModel
    }

    private fun decodeAdModel(initData: String, jsonPath: String?): DomainAdModel {
        fun decodeSiren() = SirenAdModelKodable.dekode(initData, jsonPath?.kodablePath())
        fun decodeHss() = HssAdModelKodable.dekode(initData, jsonPath?.kodablePath())

        // Tries the Siren format first; any Exception falls back to the Hss format, and a failure
        // there propagates to initialize().
        return try {
            decodeSiren().toDomainModel()
        } catch (e: Exception) {
            decodeHss().toDomainModel()
        }
    }

    /**
     * Does nothing if a loader is already shown or if the inline view has no context.
     */
    private suspend fun showLoader() {
        if (loaderLayout != null) return
        val loadingRoot = settings.inlineView.invoke()
        val context: Context = loadingRoot.context ?: return
        // Only VastSettings can supply a custom overlay; otherwise the default layout is inflated.
        loadingOverlay = (settings as? VastSettings)?.adLoadingOverlayProducer?.invoke()
        // The views are created and inserted on the main thread.
        withContext(Dispatchers.Main) {
            loaderLayout = FrameLayout(context).apply {
                setBackgroundColor(Color.BLACK)
            }

            val customView = loadingOverlay?.view ?: LayoutInflater.from(context).inflate(R.layout.view_loading_v, loadingRoot, false)

            loaderLayout?.addView(customView)
            loadingRoot.addView(loaderLayout)
            loadingOverlay?.startLoadingAnimation()
        }
    }

    /**
     * Cancels only the current roll; domainModel and the track actions are kept.
     */
    override fun cancel() {
        currentRoll?.cancel()
    }

    /**
     * Asks the viewer of the current roll to restore its ad; it does nothing without a roll or a
     * viewer.
     */
    override fun refresh() {
        currentRoll?.restoreState()
    }

    // region PlayerListener

    override fun playerWillStartPlaying() {
        // Each player event maps to one basic roll: start to preroll, pause to prepauseroll,
        // continue to pauseroll and end to postroll.
        domainModel?.let { playBasicRoll(RollType.preroll, it.preRoll, true) }
    }

    override fun playerWillPause() {
        domainModel?.let { playBasicRoll(RollType.prepauseroll, it.prePauseRoll, false) }
    }

    override fun playerWillContinue() {
        domainModel?.let { playBasicRoll(RollType.pauseroll, it.pauseRoll, false) }
    }

    override fun playerDidEndPlaying() {
        domainModel?.let { playBasicRoll(RollType.postroll, it.postRoll, false) }
    }

    override fun playerPlayed(timeFromStart: Double) {
        trackActions.process(timeFromStart)
    }

    // endregion
}

// Keeps only the actions whose process() returns true for the given position.
private fun MutableList<TrackAction>.process(position: Double) {
    retainAll { it.process(position) }
}

/**
 * Public factory that returns this implementation as an AdController.
 */
fun AdController.Companion.defaultAdController(player: Player, adSettings: AdSettings): AdController =
    VideoAdsControllerImpl(player, adSettings)
