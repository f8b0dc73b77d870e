/*
 * Holds one interstitial as Gson reads it. Each lowercase JSON key maps to a camelCase property,
 * and because every parameter has a default, missing keys leave null, 0 or false.
 */
package fr.fenroren.ocs.core.remote.dto.interstitials

import com.google.gson.annotations.SerializedName

data class InterstitialDto(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("imageurl")
    var imageUrl: String? = null,

    @SerializedName("portraitimageurl")
    var portraitImageUrl: String? = null,

    @SerializedName("duration")
    var duration: Int = 0,

    @SerializedName("buttontitle")
    var buttonTitle: String? = null,

    @SerializedName("detaillink")
    var detailLink: String? = null,

    @SerializedName("linkautoplay")
    var linkAutoPlay: Boolean = false
)
