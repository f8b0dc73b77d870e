/*
 * Converts links from a remote DTO to a stored entity, then from that entity to a display model.
 * On the DTO path every missing field becomes an empty string and the URL is prefixed through
 * LinksUrlHelper. That call suspends, so convertDtoToEntity must run inside a coroutine.
 */
package fr.fenroren.ocs.core.repositories.converters.configuration

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.configuration.LinkEntity
import fr.fenroren.ocs.core.locale.entities.configuration.LinksTypes
import fr.fenroren.ocs.core.models.configuration.Link
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import fr.fenroren.ocs.core.remote.dto.configuration.LinkDto
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper

class LinkConverter(
    private val linksUrlHelper: LinksUrlHelper,
    private val logger: Logger
) {

    suspend fun convertDtoToEntity(linkDto: LinkDto, linkType: LinksTypes): LinkEntity {
        // An absent URL is still passed to concatWithBaseUrl, as an empty string.
        val linkEntity = LinkEntity(
            key = linkDto.key.orEmpty(),
            label = linkDto.label.orEmpty(),
            url = linksUrlHelper.concatWithBaseUrl(linkDto.url.orEmpty()),
            type = linkType.type
        )
        return linkEntity
    }

    fun convertListOfEntitiesToLinkHolder(linkEntities: List<LinkEntity>): LinkHolder {
        val linkHolder = LinkHolder(
            linkDatas = linkEntities.map {
                convertEntityToModel(it)
            }
        )
        return linkHolder
    }

    /**
     * The entity's type is dropped here, so links of different types look alike once converted.
     */
    fun convertEntityToModel(linkEntity: LinkEntity): Link {
        val link = Link(
            key = linkEntity.key,
            label = linkEntity.label,
            url = linkEntity.url
        )
        return link
    }
}
