/*
 * Converts a magazine page from the API into a MagazinePage. The category id goes through
 * ContentCategoryConverter, and the content becomes a MagazineContent: EpisodeConverter builds its
 * episodes and AdditionalContentSetConverter builds its additional sets. The favourite flag is
 * read from BookmarksRepository, so the result also reflects state stored on the device.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.magazines

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.converters.contents.EpisodeConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

class MagazineConverter(
    private val contentCategoryConverter: ContentCategoryConverter,
    private val imageUrlHelper: ImageUrlHelper,
    private val episodeConverter: EpisodeConverter,
    private val additionalContentSetConverter: AdditionalContentSetConverter,
    private val bookmarksRepository: BookmarksRepository,
    private val logger: Logger
) {

    /**
     * Episodes keep the server order. The trailer link comes from the first "teasers" set, the
     * favourite flag from the stored favourites.
     */
    suspend fun convertDtoToModel(magazinePageDto: ContentPageDto.MagazinePageDto): ContentPage.MagazinePage {
        // A null content still yields a page, with fields falling back to "", false or empty
        // lists.
        val dto = magazinePageDto.content
        val id = dto?.id.orEmpty()
        // The sets are converted once and reused for both the stored list and the trailer lookup.
        val additionalContentSets = dto?.additionalContentSets.orEmpty().map {
            additionalContentSetConverter.convertDtoToModel(it)
        }
        // When no set has the trailer type, or the first such set has no contents, the trailer
        // link is "".
        val content = MagazineContent(
            magazineId = id,
            title = dto?.title?.getOrNull(0)?.value.orEmpty(),
            selectId = dto?.selectId.orEmpty(),
            isBookmarkable = dto?.isBookmarkable ?: false,
            pitch = dto?.pitch.orEmpty(),
            imageUrl = imageUrlHelper.concatWithBaseUrl(dto?.imageUrl),
            fullScreenImageUrl = imageUrlHelper.concatWithBaseUrl(dto?.fullScreenImageUrl),
            episodesList = dto?.episodes.orEmpty().map { episodeConverter.convertEpisodeDtoToModel(it) },
            additionalContentSets = additionalContentSets,
            favourite = bookmarksRepository.isFavourite(id),
            trailerDetailLink = additionalContentSets
                .firstOrNull { it.type == AdditionalContentSet.Type.TRAILER.value }
                ?.contents?.firstOrNull()?.detailLink.orEmpty()
        )
        return ContentPage.MagazinePage(contentCategoryConverter.convertIdToModel(magazinePageDto.categoryId), content)
    }
}
