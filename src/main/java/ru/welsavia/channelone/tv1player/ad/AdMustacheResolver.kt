/*
 * Fills mustache placeholders in ad request parameters and URLs. initAdMustaches maps each
 * Mustache to its current value and adds contractor IDs when the EPG provider has a current
 * program. prepareParamsList and prepareUrl substitute those values, then random mustaches, then
 * remove matches of the unknown-mustache pattern.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri

import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.url.Mustache

class AdMustacheResolver(
    @JvmField val epgProvider: EpgProvider?
) {
    fun initAdMustaches(randomUInt: String): Map<Mustache, String> {
        val mustaches = HashMap<Mustache, String>()

        mustaches[Mustache.INSTANT_RAND_U32INT] = randomUInt
        mustaches[Mustache.ADFOX_EID3] = Mustache.getEid3()
        // A missing advertising or LPD ID becomes an empty string, so its placeholder is erased
        // rather than kept.
        mustaches[Mustache.ADV_ID] = Mustache.getAdvId() ?: ""
        mustaches[Mustache.LPD_ID] = Mustache.getLpdid() ?: ""
        mustaches[Mustache.SESSION_ID] = Mustache.getSessionId()
        val program = epgProvider?.getCurrentProgram()
        // With no provider or no current program, the four contractor keys are left out of the map
        // and are not substituted here.
        if (program != null) {
            val contractorEpgId = program.programIdContractor
            val seasonIdContractor = program.seasonIdContractor
            // Several values are joined with colons: categories 12 and 40 give "12:40", and an
            // empty list gives "".
            val categoryIdInContractorEpg = program.categories.map { category ->
                category.categoryIdInContractorEpg
            }.joinToString(separator = ":")
            val episodeIds = program.episodes.map { episode ->
                episode.num
            }.joinToString(separator = ":")
            mustaches[Mustache.CONTRACTOR_PROJECT_ID] = contractorEpgId
            mustaches[Mustache.CONTRACTOR_SEASON_ID] = seasonIdContractor
            mustaches[Mustache.CONTRACTOR_CATEGORY_ID] = categoryIdInContractorEpg
            mustaches[Mustache.CONTRACTOR_EPISODE_ID] = episodeIds
        }

        return mustaches
    }

    fun initUnknownOrNoDataMustaches(text: String): String {
        // mustacheKey is compiled as a regex, so every match of that pattern is removed.
        return text.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")
    }

    /**
     * params is changed in place and returned, and the lock is this resolver.
     */
    @Synchronized
    fun prepareParamsList(params: HashMap<String, String>, randomUInt: String): HashMap<String, String> {
        // Iterate over mustaches and replace occurrences in params
        for ((key, value) in initAdMustaches(randomUInt)) {
            for ((key1, value1) in params) {
                // Matching ignores case, and only values of existing keys are rewritten.
                params[key1] = value1.replace(key.mustacheKey, value, ignoreCase = true)
            }
        }

        // Replace random mustaches in all param values
        Mustache.replaceRandomMustachesFromParams(params)

        // Process unknown or no data mustaches
        for ((key, value) in params) {
            params[key] = initUnknownOrNoDataMustaches(value)
        }

        return params
    }

    @Synchronized
    fun prepareUrl(url: String, randomUInt: String): String {
        // Iterate over mustaches and replace occurrences in the URL
        var url: String = url
        for ((key, value) in initAdMustaches(randomUInt)) {
            // Values are URL-encoded here but not in prepareParamsList, so "a b" becomes "a%20b"
            // only in URLs.
            url = url.replace(key.mustacheKey, Uri.encode(value), ignoreCase = true)
        }

        // Replace random mustaches and process unknown or no data mustaches
        return initUnknownOrNoDataMustaches(Mustache.replaceUniRandomMustaches(url))
    }


}
