/*
 * Holds one additional content item read from JSON by Gson, with @SerializedName tying each
 * property to its lowercase JSON key. This lets Kotlin names such as fullscreenImageUrl and
 * playInfoId differ from keys like "fullscreenimageurl". Every parameter defaults to null, so
 * Kotlin generates a no-argument constructor, and properties whose keys are missing from the JSON
 * stay null.
 */
package fr.fenroren.ocs.core.remote.dto.contents.additionalContents

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoIdDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

data class AdditionalContentDto(
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,
    @SerializedName("subtitle")
    var subtitle: String? = null,
    @SerializedName("subtitlefocus")
    var subtitlefocus : String? = null,
    @SerializedName("highlefticon")
    var highlefticon: List<String>? = null,
    @SerializedName("highrighticon")
    var highrighticon: List<String>? = null,
    @SerializedName("lowrightinfo")
    var lowrightinfo: List<TypeValueColorDto>? = null,
    @SerializedName("imageurl")
    var imageurl: String? = null,
    @SerializedName("fullscreenimageurl")
    var fullscreenImageUrl: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("detaillink")
    var detaillink: String? = null,
    @SerializedName("playinfoid")
    var playInfoId: PlayInfoIdDto? = null
)
