/*
 * Turns a MyOcs page DTO into its page model by walking down from page to sections to contents.
 * Every level swaps missing values for defaults: empty strings, empty lists, and a position of 0f.
 * Image URLs go through ImageUrlHelper.concatWithBaseUrl and link strings through
 * LinksUrlHelper.concatWithBaseUrl. Each function is suspend, so the whole chain has to be called
 * from a coroutine.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.myocs

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsPage
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsSection
import fr.fenroren.ocs.core.remote.dto.contents.myocs.MyOcsContentDto
import fr.fenroren.ocs.core.remote.dto.contents.myocs.MyOcsPageDto
import fr.fenroren.ocs.core.remote.dto.contents.myocs.MyOcsSectionDto
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class MyOcsConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val imageUrlHelper: ImageUrlHelper,
    private val logger: Logger
) {
    suspend fun convertDtoToModel(myOcsPageDto: MyOcsPageDto): MyOcsPage {
        // A null sections list becomes an empty list, so a page with no sections gives a MyOcsPage
        // with no sections.
        val myOcsSections = myOcsPageDto.sections.orEmpty()
        return MyOcsPage(sections = convertMyOcsSectionsListDtoToModelsList(myOcsSections))
    }

    suspend fun convertMyOcsSectionsListDtoToModelsList(myOcsSectionDtos: List<MyOcsSectionDto>): List<MyOcsSection> {
        return myOcsSectionDtos.map { myOcsSectionDto ->
            convertMyOcsSectionDtoToModel(myOcsSectionDto)
        }
    }

    suspend fun convertMyOcsSectionDtoToModel(myOcsSectionDto: MyOcsSectionDto): MyOcsSection {
        val type = myOcsSectionDto.type.orEmpty()
        // Only the first title entry is used, and a null or empty title list gives "".
        val title = myOcsSectionDto.title?.getOrNull(0)?.value.orEmpty()
        // The image URL is passed to the helper as it is, possibly null, while the link is made
        // non-null first.
        val image = imageUrlHelper.concatWithBaseUrl(myOcsSectionDto.imageurl)
        val link = linksUrlHelper.concatWithBaseUrl(myOcsSectionDto.link.orEmpty())
        val contents = convertMyOcsContentDtosListToModelsList(myOcsSectionDto.contents.orEmpty())
        return MyOcsSection(
            type = type,
            title = title,
            imageurl = image,
            link = link,
            contents = contents
        )
    }

    suspend fun convertMyOcsContentDtosListToModelsList(myOcsContentDtos: List<MyOcsContentDto>): List<MyOcsContent> =
        myOcsContentDtos.map { myOcsContentDto ->
            convertMyOcsContentDtoToModel(myOcsContentDto)
        }

    /**
     * Applies the same defaults as a section does: only the first title entry, "" for missing
     * strings, and 0f for a missing position.
     */
    suspend fun convertMyOcsContentDtoToModel(myOcsContentDto: MyOcsContentDto): MyOcsContent {
        return MyOcsContent(
            title = myOcsContentDto.title?.getOrNull(0)?.value.orEmpty(),
            subTitle = myOcsContentDto.subTitle.orEmpty(),
            highLeftIcon = myOcsContentDto.highLeftIcon.orEmpty(),
            imageUrl = imageUrlHelper.concatWithBaseUrl(myOcsContentDto.imageUrl),
            id = myOcsContentDto.id.orEmpty(),
            detailLink = linksUrlHelper.concatWithBaseUrl(myOcsContentDto.detailLink.orEmpty()),
            position = myOcsContentDto.position ?: 0f
        )
    }
}
