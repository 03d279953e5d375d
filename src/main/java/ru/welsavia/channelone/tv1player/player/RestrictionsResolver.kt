/*
 * Keeps the player switched between the main video and a replacement stream according to
 * time-bounded country restrictions. Two runnables share one Handler, which is bound to the
 * creating thread's Looper. The update runnable fetches restriction data on a background thread
 * every refreshPeriod and posts the result back. The apply runnable checks the latest data every
 * 500 ms and asks the listener to switch streams. startObserveRestrictions must be called before
 * anything runs.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

internal class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo,
) : RestrictionResolverApi {

    private enum class StreamType { MAIN_VIDEO, REPLACEMENT }

    private var isRestrictionUpdateStarted = false
    private val handler = Handler()

    private var streamTimeStamp = -1L
    /**
     * Both counters are changed only on the handler thread, so a slower, older fetch can never
     * overwrite data from a newer one.
     */
    private var fetchSequence = 0L
    private var appliedSequence = 0L
    var restrictionData = RestrictionData.createEmptyRestrictionData()

    /**
     * The bounds are strict, so a restriction does not match at exactly its beginTs or endTs; if
     * several overlap, the first in the list wins.
     */
    private fun findCurrentRestriction(data: RestrictionData): Restriction? {
        return data.restrictions.find { restriction ->
            restriction.beginTs < data.currentTimestamp && data.currentTimestamp < restriction.endTs
        }
    }

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        // The flag stops a second call from posting duplicate loops that would each reschedule
        // themselves.
        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            handler.post(restrictionApplySchedule)
            isRestrictionUpdateStarted = true
        }
    }

    private fun startRestrictionIfNeed() {
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isRestrictionUpdateStarted) {
            // Fetches already running still apply their result later, because their posted blocks
            // are separate from these runnables.
            handler.removeCallbacks(restrictionUpdateSchedule)
            handler.removeCallbacks(restrictionApplySchedule)
            isRestrictionUpdateStarted = false
        }
    }

    private fun stopRestrictionIfNeed() {
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    /**
     * Example: broadcasting allowed, allowedCountries empty, forbiddenCountries ["X"], country "Y"
     * gives isNotForbidden and MAIN_VIDEO. With allowedCountries ["A"], empty forbiddenCountries
     * and country "B", every check fails and the result is REPLACEMENT.
     */
    private fun streamOrReplacement(data: RestrictionData): StreamType {
        val currentRestriction = findCurrentRestriction(data)

        if (currentRestriction == null) return StreamType.MAIN_VIDEO

        val isEmpty = currentRestriction.allowedCountries.isEmpty() &&
                currentRestriction.forbiddenCountries.isEmpty()

        val isNotForbidden = currentRestriction.allowedCountries.isEmpty() &&
                !currentRestriction.forbiddenCountries.contains(geoInfo.country)

        val isRestricted = currentRestriction.forbiddenCountries.contains(geoInfo.country)

        val isMine = currentRestriction.allowedCountries.contains(geoInfo.country) &&
                !currentRestriction.forbiddenCountries.contains(geoInfo.country)

        return when {
            // A restriction that disallows broadcasting replaces the stream whatever the country
            // lists hold.
            !currentRestriction.broadcastingAllowed -> StreamType.REPLACEMENT
            isEmpty -> StreamType.MAIN_VIDEO
            isNotForbidden -> StreamType.MAIN_VIDEO
            isRestricted -> StreamType.REPLACEMENT
            isMine -> StreamType.MAIN_VIDEO
            else -> StreamType.REPLACEMENT
        }
    }

    private val restrictionUpdateSchedule: Runnable = object : Runnable {
        override fun run() {
            restrictionsRepository?.let {
                val sequence = ++fetchSequence
                Thread {
                    val data = RestrictionDataMapper.mapApiResultToRestriction(
                        restrictionsRepository.restrictionsResult()
                    )
                    // Posting back moves the assignment to the handler thread, where the apply
                    // runnable reads restrictionData.
                    handler.post {
                        if (sequence > appliedSequence) {
                            appliedSequence = sequence
                            restrictionData = data
                            Loggi.d("$restrictionData")
                        }
                    }
                }.start()
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    private val restrictionApplySchedule: Runnable = object : Runnable {
        override fun run() {
            val streamType = streamOrReplacement(restrictionData)

            // The listener is told to switch only from STARTED to the restriction, or from
            // RESTRICTION back to main video, so repeated ticks in the same state do nothing.
            if (restrictionData.isEmptyRestriction() || streamType != StreamType.REPLACEMENT) {
                stopRestrictionIfNeed()
            } else {
                startRestrictionIfNeed()
            }

            // With no repository, this check runs only once.
            restrictionsRepository?.let {
                handler.postDelayed(this, 500)
            }
        }
    }

    companion object
}
