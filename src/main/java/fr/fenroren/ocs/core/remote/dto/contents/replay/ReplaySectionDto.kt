/*
 * Gson fills one replay section from JSON with its type, id, image and background URLs, a
 * description built from typed colored parts, a link, and the items it lists.
 */
package fr.fenroren.ocs.core.remote.dto.contents.replay

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * Every field is nullable with a null default, so a key missing from the JSON leaves null behind.
 */
data class ReplaySectionDto (
        @SerializedName("type") var type : String? = null,
        @SerializedName("id") var id : String? = null,
        @SerializedName("imageurl") var imageurl : String? = null,
        @SerializedName("backgroundimageurl") var backgroundimageurl : String? = null,
        @SerializedName("description") var description : List<TypeValueColorDto>? = null,
        @SerializedName("link") var link : String? = null,
        @SerializedName("contents") var contents : List<OverviewContentDto>? = null
)
