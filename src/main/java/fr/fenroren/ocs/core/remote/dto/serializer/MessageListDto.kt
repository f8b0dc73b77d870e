package fr.fenroren.ocs.core.remote.dto.serializer

import fr.fenroren.ocs.core.remote.dto.MessageDto

/**
 * A class to serialize the message list from the server
 */
data class MessageListDto(var listMessage: List<MessageDto>)
