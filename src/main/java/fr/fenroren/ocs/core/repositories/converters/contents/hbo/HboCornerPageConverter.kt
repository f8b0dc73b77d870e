/*
 * Builds an HboCornerPage from its DTO by handing each part to a dedicated converter, one after
 * another. Every missing part gets an empty default, so none of the sub-converters is given null.
 * The single news section is wrapped in a list so it goes through the same section-list conversion
 * as the other sections.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.hbo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerPage
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerEventContentDto
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerPageDto
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerSectionDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper

class HboCornerPageConverter(
    private val hboCornerEventContentConverter: HboCornerEventContentConverter,
    private val hboCornerHeroZoneContentConverter: HboCornerHeroZoneContentConverter,
    private val hboCornerSectionConverter: HboCornerSectionConverter,
    private val hboCornerEditionContentConverter: HboCornerEditionContentConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {
    suspend fun convertDtoToModel(hboCornerPageDto: HboCornerPageDto): HboCornerPage {
        // Create a list of news sections, holding the news section when present
        val newsSection = ArrayList<HboCornerSectionDto>()
        // The list holds zero or one entry, so a missing news section leads to an empty conversion
        // rather than a null.
        hboCornerPageDto.newsSection?.let { n ->
            newsSection.add(n)
        }

        val backgroundImage = imageUrlHelper.concatWithBaseUrl(
            hboCornerPageDto.backgroundImage ?: ""
        )

        // A missing event is replaced by a default-constructed DTO, so the page always gets a
        // converted event instead of null.
        val event = hboCornerEventContentConverter.convertDtoToModel(
            hboCornerPageDto.event ?: HboCornerEventContentDto()
        )

        val heroZoneContents = hboCornerHeroZoneContentConverter.convertDtosListToModelsList(
            hboCornerPageDto.heroZoneContents ?: emptyList()
        )

        val newsSections = hboCornerSectionConverter.convertDtosListToModelsList(
            newsSection
        )

        val editionSection = hboCornerEditionContentConverter.convertDtosListToModelsList(
            hboCornerPageDto.editionSection ?: emptyList()
        )

        val sections = hboCornerSectionConverter.convertDtosListToModelsList(
            hboCornerPageDto.sections ?: emptyList()
        )

        // Arguments are positional and must follow the order of the HboCornerPage constructor;
        // newsSections and sections share a type, so swapping them would still compile.
        return HboCornerPage(
            backgroundImage, event, heroZoneContents, newsSections, editionSection, sections
        )
    }
}
