/*
 * Holds one section of the page: its type, title parts, image, link and content items.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myocs

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * A field stays null when its JSON key is absent, and imageurl keeps the JSON key as its name.
 */
data class MyOcsSectionDto(
    @SerializedName("type") var type: String? = null,
    @SerializedName("title") var title: List<TypeValueColorDto>? = null,
    @SerializedName("imageurl") var imageurl: String? = null,
    @SerializedName("link") var link: String? = null,
    @SerializedName("contents") var contents: List<MyOcsContentDto>? = null
)
