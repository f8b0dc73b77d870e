/*
 * Holds one content item of a section, filled by Gson from the lowercase JSON keys named in each
 * annotation.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myocs

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves it null;
 * position is read as a Float.
 */
data class MyOcsContentDto(
    @SerializedName("title") var title: List<TypeValueColorDto>? = null,
    @SerializedName("subtitle") var subTitle: String? = null,
    @SerializedName("highlefticon") var highLeftIcon: List<String>? = null,
    @SerializedName("imageurl") var imageUrl: String? = null,
    @SerializedName("id") var id: String? = null,
    @SerializedName("detaillink") var detailLink: String? = null,
    @SerializedName("position") var position: Float? = null
)
