/*
 * Maps sort and filter option DTOs to SortOrFilterItem models, resolving each item's link against
 * the base URL through LinksUrlHelper.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.contentsList

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.contentsList.SortOrFilterItem
import fr.fenroren.ocs.core.remote.dto.contents.contentsList.SortOrFilterItemDto
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class SortOrFilterItemConverter
    constructor(
        private val linksUrlHelper: LinksUrlHelper,
        private val logger: Logger,
    ) {
        suspend fun convertDtosToModels(sortOrFilterItemDtos: List<SortOrFilterItemDto>): List<SortOrFilterItem> {
            // Gives one model per DTO in the same order, so an empty list yields an empty list.
            return sortOrFilterItemDtos.map { sortOrFilterItemDto ->
                convertDtoToModel(sortOrFilterItemDto)
            }
        }

        suspend fun convertDtoToModel(sortOrFilterItemDto: SortOrFilterItemDto): SortOrFilterItem {
            // A null label or key becomes an empty string and a null active becomes false. A null
            // link is passed to the helper as an empty string.
            return SortOrFilterItem(
                label = sortOrFilterItemDto.label ?: "",
                key = sortOrFilterItemDto.key ?: "",
                link = linksUrlHelper.concatWithBaseUrl(sortOrFilterItemDto.link ?: ""),
                active = sortOrFilterItemDto.active ?: false,
            )
        }
    }
