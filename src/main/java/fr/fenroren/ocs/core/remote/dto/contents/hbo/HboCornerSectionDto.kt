/*
 * Gson fills one corner section from a JSON object by the serialized names. Every field is
 * nullable, so any key missing from the response stays null.
 */
package fr.fenroren.ocs.core.remote.dto.contents.hbo

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * The description is a list of styled text pieces, and contents holds the section's overview
 * items. Every parameter has a default, so Kotlin emits a no-argument constructor for Gson.
 */
data class HboCornerSectionDto(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("imageurl")
    var imageurl: String? = null,
    @SerializedName("backgroundimageurl")
    var backgroundimageurl: String? = null,
    @SerializedName("description")
    var description: List<TypeValueColorDto>? = null,
    @SerializedName("link")
    var link: String? = null,
    @SerializedName("contents")
    var contents: List<OverviewContentDto>? = null
)
