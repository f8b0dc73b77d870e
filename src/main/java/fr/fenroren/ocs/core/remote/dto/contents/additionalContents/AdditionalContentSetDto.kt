/*
 * Holds a group of additional content items read from JSON by Gson, with nullable properties that
 * default to null.
 */
package fr.fenroren.ocs.core.remote.dto.contents.additionalContents

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

data class AdditionalContentSetDto(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("description")
    var description: List<TypeValueColorDto>? = null,
    var contentsList: List<AdditionalContentDto>? = null,
    @SerializedName("link")
    var link: String? = null
)
