/*
 * Turns a JSON object into an AdditionalContentSetDto whose contentsList is a list in every case,
 * whether "contents" arrived as one object, an array or not at all. A plain Gson first reads the
 * whole object by reflection, then contentsList is overwritten with the normalized list. Any
 * exception is logged and replaced by an empty default set.
 */
package fr.fenroren.ocs.core.remote.dto.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto
import java.lang.reflect.Type

class AdditionalContentSetDtoDeserializer(private val logger: Logger) : JsonDeserializer<AdditionalContentSetDto> {
    private val LOG_TAG = AdditionalContentSetDtoDeserializer::class.java.name

    /**
     * A plain Gson with no adapters, so reading AdditionalContentSetDto here cannot call back into
     * this deserializer, as a context-based read of the same type would.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AdditionalContentSetDto {
        return try {
            val jsonObject = json?.asJsonObject
            val contentsElement = jsonObject?.get("contents")

            // "contents" may hold a single object or an array of objects
            val contentsList: List<AdditionalContentDto> = when {
                // For example {"contents": {...}} gives a one-element list and an array of two
                // gives two elements; a missing, JSON-null or primitive "contents" gives an empty
                // list.
                contentsElement != null && contentsElement.isJsonObject -> {
                    val singleContent = gson.fromJson(contentsElement, AdditionalContentDto::class.java)
                    listOf(singleContent)
                }
                contentsElement != null && contentsElement.isJsonArray -> {
                    gson.fromJson(contentsElement, object : TypeToken<List<AdditionalContentDto>>() {}.type)
                }
                else -> emptyList()
            }

            val additionalContentSetDto = gson.fromJson(jsonObject, AdditionalContentSetDto::class.java)
            // Replaces whatever the reflective read left in contentsList, so the normalized list
            // is the one callers see.
            additionalContentSetDto.contentsList = contentsList

            additionalContentSetDto
        } catch (e: Exception) {
            logger.e(LOG_TAG, "Error on AdditionalContentSetDto parsing", e)
            AdditionalContentSetDto()
        }
    }
}
