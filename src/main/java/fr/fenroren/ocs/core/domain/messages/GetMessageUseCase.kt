/*
 * Looks up a localized message in the repository and falls back to caller-supplied defaults. A
 * MESSAGE_NOT_FOUND answer replaces the whole message with the defaults. A found message only has
 * an empty title or body filled in from them.
 */
package fr.fenroren.ocs.core.domain.messages

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository

class GetMessageUseCase(
    private val messagesRepository: MessagesRepository,
    private val logger: Logger
){
    suspend fun execute(
        messageKey: MessageKey,
        defaultTitle: String,
        defaultMessage: String
    ): Message {
        val message = messagesRepository.getLocaleMessage(messageKey)
        // A found message keeps its own key even when both fields fall back; for example, an empty
        // title and body "Hi" gives defaultTitle with body "Hi".
        return when (message.key) {
            MessageKey.MESSAGE_NOT_FOUND -> {
                buildDefaultMessage(defaultTitle, defaultMessage)
            }
            else -> Message(
                key = message.key,
                title = message.title.ifEmpty { defaultTitle },
                body = message.body.ifEmpty { defaultMessage }
            )
        }
    }

    /**
     * The fallback keeps the MESSAGE_NOT_FOUND key, so callers can still tell it apart from a
     * stored message by its key.
     */
    private fun buildDefaultMessage(
        defaultTitle: String,
        defaultMessage: String
    ): Message = Message(
        key = MessageKey.MESSAGE_NOT_FOUND,
        title = defaultTitle,
        body = defaultMessage
    )
}
