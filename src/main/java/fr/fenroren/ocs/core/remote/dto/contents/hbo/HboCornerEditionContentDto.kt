/*
 * Holds one edition entry of the HBO corner page as Gson reads it from JSON; each field stays null
 * when its key is absent.
 */
package fr.fenroren.ocs.core.remote.dto.contents.hbo

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * The title arrives as a list of TypeValueColorDto parts rather than one string, and detaillink
 * carries the entry's link.
 */
data class HboCornerEditionContentDto(
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,
    @SerializedName("pitch")
    var pitch: String? = null,
    @SerializedName("subtitle")
    var subtitle: String? = null,
    @SerializedName("imageurl")
    var imageurl: String? = null,
    @SerializedName("detaillink")
    var detaillink: String? = null
)
