/*
 * Reads a flat JSON object of code-to-text pairs into a MessageListDto, with one MessageDto per
 * key in the order keySet yields them.
 */
package fr.fenroren.ocs.core.remote.dto.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.remote.dto.MessageDto
import fr.fenroren.ocs.core.remote.dto.serializer.MessageListDto
import java.lang.reflect.Type
import java.util.ArrayList

class MessageDtoDeserializer(private val logger: Logger) : JsonDeserializer<MessageListDto> {
    private val LOG_TAG = MessageDtoDeserializer::class.java.name

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MessageListDto {
        val messageList: MutableList<MessageDto> = ArrayList()
        try {
            json?.asJsonObject?.let { jsonObject ->
                jsonObject.keySet().forEach { code ->
                    val message = jsonObject[code].takeIf { it.isJsonPrimitive }?.asString ?: ""
                    messageList.add(MessageDto(code, message))
                }
            }
        } catch (e: Exception) {
            // Messages added before the failure stay in the list, and input that is not an object
            // gives an empty list.
            logger.e(LOG_TAG, "Error on MessageDto parsing", e)
        }
        return MessageListDto(messageList)
    }
}
