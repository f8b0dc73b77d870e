/*
 * Converts a series page from the API into a SeriesPage. SeasonConverter converts each season
 * together with the series' own additional sets, and the trailer link is then searched in the
 * converted seasons. The category comes from ContentCategoryConverter and the favourite flag from
 * BookmarksRepository.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.series

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

class SeriesConverter(
    private val contentCategoryConverter: ContentCategoryConverter,
    private val seasonConverter: SeasonConverter,
    private val bookmarksRepository: BookmarksRepository,
    private val logger: Logger
) {

    /**
     * Each season gets the series sets after its own. The trailer link comes from the first
     * "teasers" set found in the seasons, the favourite flag from the stored favourites.
     */
    suspend fun convertDtoToModel(seriesPageDto: ContentPageDto.SeriesPageDto): ContentPage.SeriesPage {
        val dto = seriesPageDto.content
        val id = dto?.id.orEmpty()
        // A null content or seasons list gives no seasons, and therefore an empty trailer link.
        val seasons = dto?.seasons.orEmpty().map {
            seasonConverter.convertSeasonDtoToModel(it, dto?.additionalContentSets)
        }
        // Seasons are searched in order, and the sets within each season in order, so a trailer
        // set in an earlier season wins.
        val content = SeriesContent(
            seriesId = id,
            title = dto?.title?.getOrNull(0)?.value.orEmpty(),
            selectId = dto?.selectId.orEmpty(),
            isBookmarkable = dto?.isBookmarkable ?: false,
            seasonsList = seasons,
            favourite = bookmarksRepository.isFavourite(id),
            trailerDetailLink = seasons.flatMap { it.additionalContentSets }
                .firstOrNull { it.type == AdditionalContentSet.Type.TRAILER.value }
                ?.contents?.firstOrNull()?.detailLink.orEmpty()
        )
        return ContentPage.SeriesPage(contentCategoryConverter.convertIdToModel(seriesPageDto.categoryId), content)
    }
}
