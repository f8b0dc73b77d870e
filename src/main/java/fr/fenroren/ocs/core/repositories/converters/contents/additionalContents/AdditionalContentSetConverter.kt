/*
 * Builds an AdditionalContentSet model from a possibly null DTO. Each item in it is converted by
 * AdditionalContentConverter, and the set link is built with LinksUrlHelper.
 */
package fr.fenroren.ocs.core.repositories.converters.contents.additionalContents

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class AdditionalContentSetConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val additionalContentConverter: AdditionalContentConverter,
    private val logger: Logger
) {

    /**
     * A null DTO still gives a set: an empty type, description and contents list, and a link built
     * from "".
     */
    suspend fun convertDtoToModel(
        additionalContentSetDto: AdditionalContentSetDto?
    ): AdditionalContentSet {
        return AdditionalContentSet(
            type = additionalContentSetDto?.type.orEmpty(),
            description = additionalContentSetDto?.description.orEmpty().map { it.value.orEmpty() }.joinToString(" "),
            contents = additionalContentConverter.convertDtosListToModelsList(
                additionalContentSetDto?.contentsList.orEmpty()
            ),
            link = linksUrlHelper.concatWithBaseUrl(additionalContentSetDto?.link.orEmpty())
        )
    }
}
