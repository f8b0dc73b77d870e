/*
 * Converts the remote "my programs" DTO into the UserCustomContents model, which holds a
 * my-programs section and a recommendation section. Missing strings and lists become empty strings
 * and lists, image and link fields go through the injected URL helpers, and section items go
 * through OverviewContentConverter. A custom section whose converted contents are empty becomes
 * EmptyCustomSection, and that same value is the fallback when no recommendation section is found.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.myprograms

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsSection
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.ContentMyProgramsDto
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.CustomSectionDto
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.MyProgramsDto
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class UserCustomContentsConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val overviewContentConverter: OverviewContentConverter,
    private val logger: Logger
) {
    suspend fun convertDtoToModel(myProgramsDto: MyProgramsDto): UserCustomContents {
        // The recommendation is the first real section whose id matches "recommendation" ignoring
        // case, so ids ["top", "Recommendation"] pick the second. The type check smart-casts the
        // section so its id can be read.
        return UserCustomContents(
            myProgramsSection = MyProgramsSection(
                title = myProgramsDto.title ?: "",
                count = myProgramsDto.count,
                contents = convertContentMyProgramsDtosListToModelsList(myProgramsDto.contents ?: listOf())
            ),
            recommendationSection = convertCustomSectionDtosListToModelsList(myProgramsDto.acontents)
                .firstOrNull { it is CustomSection.RealCustomSection && it.id.equals("recommendation", true) }
                ?: CustomSection.EmptyCustomSection
        )
    }

    suspend fun convertContentMyProgramsDtosListToModelsList(contentMyProgramsDtos: List<ContentMyProgramsDto>): List<MyProgramsContent.RealMyProgramsContent> {
        // Output keeps the DTO order one-to-one, so an empty input gives an empty list.
        return contentMyProgramsDtos.map { convertContentMyProgramsDtoToModel(it) }
    }

    suspend fun convertContentMyProgramsDtoToModel(contentMyProgramsDto: ContentMyProgramsDto): MyProgramsContent.RealMyProgramsContent {
        // Only the first entry of the DTO title list is used, so two titles keep the first one's
        // value. A missing position becomes 0f.
        return MyProgramsContent.RealMyProgramsContent(
            position = contentMyProgramsDto.position ?: 0f,
            title = contentMyProgramsDto.title?.firstOrNull()?.value ?: "",
            subTitle = contentMyProgramsDto.subTitle ?: "",
            highRightIcon = contentMyProgramsDto.highRightIcon ?: listOf(),
            imageUrl = imageUrlHelper.concatWithBaseUrl(contentMyProgramsDto.imageUrl),
            id = contentMyProgramsDto.id ?: "",
            detailLink = linksUrlHelper.concatWithBaseUrl(contentMyProgramsDto.detailLink ?: "")
        )
    }

    // Without sections, a single section built from an all-default DTO is converted instead
    suspend fun convertCustomSectionDtosListToModelsList(customSectionDtos: List<CustomSectionDto>?): List<CustomSection> {
        return (customSectionDtos?.map { convertCustomSectionDtoToModel(it) } ?: listOf(convertCustomSectionDtoToModel(CustomSectionDto())))
    }

    /**
     * The section title is read from the first description entry, not from a title field.
     */
    suspend fun convertCustomSectionDtoToModel(customSectionDto: CustomSectionDto): CustomSection {
        // The run block swaps a section with no converted contents for EmptyCustomSection, so a
        // real section always holds at least one item.
        return CustomSection.RealCustomSection(
            type = (customSectionDto.type ?: ""),
            id = (customSectionDto.id ?: ""),
            imageurl = imageUrlHelper.concatWithBaseUrl(customSectionDto.imageurl),
            backgroundimageurl = imageUrlHelper.concatWithBaseUrl(customSectionDto.backgroundimageurl),
            title = customSectionDto.description?.firstOrNull()?.value ?: "",
            link = linksUrlHelper.concatWithBaseUrl(customSectionDto.link ?: ""),
            contents = overviewContentConverter.convertDtosListToModelsList(customSectionDto.contents ?: listOf())
        ).run { if (contents.isEmpty()) CustomSection.EmptyCustomSection else this }
    }
}
