/*
 * Turns Gson-parsed EPG responses into the app's Epg model: map sends each Programme through
 * mapProgram, which uses mapCategory and mapEpisode for the nested lists. Missing values become
 * empty strings, empty lists or the models' empty instances, never null.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import ru.welsavia.channelone.tv1player.epg.model.Category
import ru.welsavia.channelone.tv1player.epg.model.CategoryResponse
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Episode
import ru.welsavia.channelone.tv1player.epg.model.EpisodeResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {
    @JvmStatic
    fun map(epgResponse: EpgResponse, channelId: Long): Epg {
        // The return inside let leaves map itself, so the elvis branch runs only when programmes
        // is null; an empty list still gives an Epg with no programs rather than emptyEpg.
        epgResponse.programmes?.let { programs ->
            val epgList = programs.map { mapProgram(it, epgResponse.id) }
            return Epg(channelId, epgList)
        } ?: return Epg.emptyEpg()
    }

    fun mapCategory(response: CategoryResponse?): Category {
        return response?.let {
            Category(
                categoryId = it.categoryIdInContractorEpg ?: "",
                id = it.id?.toString() ?: "",
                title = it.title ?: ""
            )
        } ?: Category.emptyCategory()
    }

    fun mapEpisode(response: EpisodeResponse?): Episode {
        return response?.let {
            Episode(id = it.id?.toString() ?: "", num = it.num ?: "")
        } ?: Episode.emptyEpisode()
    }

    fun mapProgram(response: Programme?, id: Int?): Program {
        return Program(
            epgId = id?.toString() ?: "",
            period = if (response?.beginTs != null && response.endTs != null) {
                Period(response.beginTs.toLong(), response.endTs.toLong())
            } else {
                Period.emptyPeriod()
            },
            projectId = response?.projectId?.toString() ?: "",
            programId = response?.id?.toString() ?: "",
            programIdContractor = response?.projectIdInContractorEpg ?: "",
            seasonId = response?.seasonId?.toString() ?: "",
            seasonIdContractor = response?.seasonIdInContractorEpg ?: "",
            categories = response?.categories?.map { mapCategory(it) } ?: emptyList(),
            episodes = response?.episodes?.map { mapEpisode(it) } ?: emptyList(),
            isAdvertsAllowed = response?.isAdvertsAllowed ?: true
        )
    }
}
