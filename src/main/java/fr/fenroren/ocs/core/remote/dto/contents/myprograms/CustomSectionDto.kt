/*
 * Maps a custom section from JSON via Gson: a typed block with images, a styled description, a
 * link and nested overview contents.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myprograms

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * Every property defaults to null, so callers must null-check each one; the property names keep
 * the lowercase wire spelling.
 */
data class CustomSectionDto(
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
    var contents: List<OverviewContentDto>? = null,
)
