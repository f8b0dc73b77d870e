/*
 * Holds one hero zone item of the HBO corner page as read by Gson: a title split into
 * TypeValueColorDto parts, one image URL and a link.
 */
package fr.fenroren.ocs.core.remote.dto.contents.hbo

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

data class HboCornerHeroZoneContentDto(
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,
    @SerializedName("imageurl")
    var imageurl: String? = null,
    @SerializedName("detaillink")
    var detaillink: String? = null
)
