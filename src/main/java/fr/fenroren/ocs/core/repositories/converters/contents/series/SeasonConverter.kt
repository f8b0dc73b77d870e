/*
 * Turns a possibly null season DTO into a Season model, replacing each missing field with an empty
 * string, zero or empty list. Episodes are converted one by one through the episode converter. The
 * caller's series-level additional content sets are merged with the season's own sets, and the
 * merged list is converted through the additional content set converter.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.series

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.series.Season
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto
import fr.fenroren.ocs.core.remote.dto.contents.series.SeasonDto
import fr.fenroren.ocs.core.repositories.converters.contents.EpisodeConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper

class SeasonConverter(
    private val imageUrlHelper: ImageUrlHelper,
    private val episodeConverter: EpisodeConverter,
    private val additionalContentSetConverter: AdditionalContentSetConverter,
    private val logger: Logger
) {

    /**
     * A null seasonDto still yields a Season: every field takes its default, and the content sets
     * are the converted series sets alone.
     */
    suspend fun convertSeasonDtoToModel(
        seasonDto: SeasonDto?,
        seriesAdditionalContentSets: List<AdditionalContentSetDto>?
    ): Season {
        val id = seasonDto?.id
        // Only the first menu title entry is read, so an empty or null list gives an empty
        // menuTitle.
        val menuTitle = seasonDto?.menuTitle?.getOrNull(0)?.value
        val subtitle = seasonDto?.subtitle
        val number = seasonDto?.number
        val pitch = seasonDto?.pitch
        // Unlike the other fields, imageUrl gets no default here and is used exactly as the helper
        // returns it.
        val imageUrl = imageUrlHelper.concatWithBaseUrl(seasonDto?.imageUrl)
        val highLeftIcon = seasonDto?.highLeftIcon
        // Episodes keep the DTO order, and each is converted in turn within this suspend call.
        val episodes = seasonDto?.episodes?.map {
            episodeConverter.convertEpisodeDtoToModel(it)
        }
        val concatenatedAdditionalContents =
            concatenatedAdditionalContents(
                seriesAdditionalContentSets, seasonDto?.additionalContentSets
            )

        return Season(
            seasonId = id ?: "",
            menuTitle = menuTitle ?: "",
            subtitle = subtitle ?: "",
            number = number ?: 0,
            pitch = pitch ?: "",
            imageUrl = imageUrl,
            highLeftIcon = highLeftIcon ?: emptyList(),
            episodesList = episodes ?: emptyList(),
            additionalContentSets = concatenatedAdditionalContents
        )
    }

    // Season sets come first, followed by the series sets
    private suspend fun concatenatedAdditionalContents(
        seriesAdditionalContentSets: List<AdditionalContentSetDto>?,
        seasonAdditionalContentSets: List<AdditionalContentSetDto>?
    ): List<AdditionalContentSet> {
        // For example, season sets [A, B] and series sets [C] become [A, B, C]. Duplicates are
        // kept, and null inputs are skipped.
        val additionalContentSets = mutableListOf<AdditionalContentSetDto>()
        seasonAdditionalContentSets?.let { additionalContentSets.addAll(it) }
        seriesAdditionalContentSets?.let { additionalContentSets.addAll(it) }
        return additionalContentSets.map {
            additionalContentSetConverter.convertDtoToModel(it)
        }
    }
}
