/*
 * Holds the single event block of the HBO corner page as Gson reads it, with a title, an id, a
 * link and a nested pair of image URLs.
 */
package fr.fenroren.ocs.core.remote.dto.contents.hbo

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * The JSON key imageurls fills the property imageurl, which holds both orientations in one
 * ImageUrls object.
 */
data class HboCornerEventContentDto(
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,
    @SerializedName("imageurls")
    var imageurl: ImageUrls? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("detaillink")
    var detaillink: String? = null
) {
    /**
     * Either orientation stays null if the JSON omits it.
     */
    data class ImageUrls(
        @SerializedName("portrait")
        var portrait: String? = null,
        @SerializedName("landscape")
        var landscape: String? = null
    )
}
