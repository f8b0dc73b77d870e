/*
 * Turns a contents-list page DTO into a ContentPage.ContentsList model, tagged with the url the
 * caller supplies. Filters and sorts share one SortOrFilterItemConverter, and content entries go
 * through OverviewContentConverter. It must run in a coroutine because the item converter
 * suspends.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.contentsList

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter

class ContentsListConverter
    constructor(
        private val sortOrFilterItemConverter: SortOrFilterItemConverter,
        private val overviewContentConverter: OverviewContentConverter,
        private val logger: Logger,
    ) {
        suspend fun convertDtoToModel(
            url: String,
            contentsListDto: ContentPageDto.ContentsListDto,
        ): ContentPage.ContentsList {
            // Missing fields get defaults instead of failing: a null title becomes an empty
            // string, a null total becomes -1, and null filter, sort or content lists become empty
            // lists.
            return ContentPage.ContentsList(
                url = url,
                title = contentsListDto.title ?: "",
                total = contentsListDto.total ?: -1,
                filters = sortOrFilterItemConverter.convertDtosToModels(contentsListDto.filterDtos ?: listOf()),
                sorts = sortOrFilterItemConverter.convertDtosToModels(contentsListDto.sortDtos ?: listOf()),
                contents = overviewContentConverter.convertDtosListToModelsList(contentsListDto.contents ?: listOf()),
            )
        }
    }
