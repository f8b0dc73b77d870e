/*
 * Maps one programs-list entry from JSON via Gson, with each property tied to its lowercase wire
 * key by @SerializedName.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myprograms

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * All properties default to null, so Kotlin emits a no-argument constructor and a key missing from
 * the JSON stays null.
 */
data class ContentMyProgramsDto(
    @SerializedName("position")
    var position: Float? = null,
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,
    @SerializedName("subtitle")
    var subTitle: String? = null,
    @SerializedName("highrighticon")
    var highRightIcon: List<String>? = null,
    @SerializedName("imageurl")
    var imageUrl: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("detaillink")
    var detailLink: String? = null,
)
