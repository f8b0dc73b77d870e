/*
 * Chooses which ContentPageDto subtype a page's JSON becomes, then reads it with an inner Gson
 * that sends nested AdditionalContentSetDto values through AdditionalContentSetDtoDeserializer.
 * The checks run in a fixed order, and the first match wins: template "list", then "seasons" in
 * contents, then "episodes", then template "detail". Anything unmatched, and any parse error, ends
 * as UnknownPageDto.
 */
package fr.fenroren.ocs.core.remote.dto.deserializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto.ContentsListDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto.MagazinePageDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto.SeriesPageDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto.UnitaryPageDto
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto.UnknownPageDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto
import java.lang.reflect.Type

class ContentPageDtoDeserializer(private val logger: Logger) : JsonDeserializer<ContentPageDto> {
    private val LOG_TAG = ContentPageDtoDeserializer::class.java.name

    /**
     * Only the subtypes are read with this Gson, and none of them is registered to this class, so
     * those reads do not recurse back here.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(AdditionalContentSetDto::class.java, AdditionalContentSetDtoDeserializer(logger))
        .create()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentPageDto {
        try {
            // The page type is picked from the template, then from the shape of "contents"
            json?.asJsonObject?.let { jsonObject ->
                val template = jsonObject["template"].asString
                if (template == "list") {
                    return gson.fromJson(json, ContentsListDto::class.java)
                }
                // When contents is absent or not an object, the checks below throw and the page
                // falls back to UnknownPageDto.
                val content = jsonObject.getAsJsonObject("contents")
                // Tested before the detail template, so a detail page whose contents hold seasons
                // becomes a SeriesPageDto. If contents hold both seasons and episodes, the page is
                // also treated as a series.
                if (content.has("seasons")) {
                    return gson.fromJson(json, SeriesPageDto::class.java)
                }
                if (content.has("episodes")) {
                    return gson.fromJson(json, MagazinePageDto::class.java)
                }
                if (template == "detail") {
                    return gson.fromJson(json, UnitaryPageDto::class.java)
                }
            }
        } catch (e: Exception) {
            logger.e(LOG_TAG, "Error on content page parsing", e)
        }
        return UnknownPageDto
    }
}
