/*
 * Turns a replay page response into the app's replay page model, one section at a time. The page's
 * hero contents and each section's contents go to OverviewContentConverter. Each section's links
 * and image paths go through the injected URL helpers. Missing lists become empty lists and
 * missing strings become empty strings, so the models never hold null lists or text.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.replay

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.replay.ReplayPage
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto
import fr.fenroren.ocs.core.remote.dto.contents.replay.ReplayPageDto
import fr.fenroren.ocs.core.remote.dto.contents.replay.ReplaySectionDto
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class ReplayConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val overviewContentConverter: OverviewContentConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger,
) {
    suspend fun convertDtoToModel(replayPageDto: ReplayPageDto): ReplayPage =
        ReplayPage(
            heroZoneContents =
                overviewContentConverter.convertDtosListToModelsList(replayPageDto.heroZoneContents ?: emptyList<OverviewContentDto>()),
            sections =
                convertReplaySectionsListDtoToModelsList(
                    replayPageDto.sections ?: emptyList<ReplaySectionDto>(),
                ),
        )

    /**
     * Each DTO maps to one section in the same order, so an empty input gives an empty list.
     */
    suspend fun convertReplaySectionsListDtoToModelsList(replaySectionDtos: List<ReplaySectionDto>): List<ReplaySection> =
        replaySectionDtos.map {
            convertReplaySectionDtoToModel(it)
        }

    suspend fun convertReplaySectionDtoToModel(replaySectionDto: ReplaySectionDto): ReplaySection {
        // Only the first description's value is kept. Given two descriptions, the second is
        // dropped; a null list or a null value gives "".
        val descriptions = replaySectionDto.description ?: emptyList()
        // A missing link is still passed to linksUrlHelper as "", but image paths reach
        // imageUrlHelper even when null.
        return ReplaySection(
            type = replaySectionDto.type ?: "",
            id = replaySectionDto.id.orEmpty(),
            imageurl = imageUrlHelper.concatWithBaseUrl(replaySectionDto.imageurl),
            backgroundimageurl = imageUrlHelper.concatWithBaseUrl(replaySectionDto.backgroundimageurl),
            description = if (descriptions.isEmpty()) "" else descriptions[0].value ?: "",
            link = linksUrlHelper.concatWithBaseUrl(replaySectionDto.link ?: ""),
            contents = overviewContentConverter.convertDtosListToModelsList(replaySectionDto.contents ?: emptyList<OverviewContentDto>()),
        )
    }
}
