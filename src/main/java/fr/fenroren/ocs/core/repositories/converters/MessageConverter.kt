/*
 * Maps message DTOs to entities and entities to models: the DTO code becomes the key, its text
 * becomes the body, and the title is stored empty. A null entity gives an empty title and body,
 * with the key from MessageKey.fromKey(null).
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.MessageEntity
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.remote.dto.MessageDto

class MessageConverter(
    private val logger: Logger
) {

    fun convertDtoToEntity(messageDto: MessageDto) = MessageEntity(
        key = messageDto.code ?: "",
        title = "",
        body = messageDto.message ?: "",
    )

    fun convertEntityToModel(messageEntity: MessageEntity?) = Message(
        key = MessageKey.fromKey(messageEntity?.key),
        title = messageEntity?.title ?: "",
        body = messageEntity?.body ?: "",
    )
}
