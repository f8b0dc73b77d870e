/*
 * Gson-decoded content entry whose title and lowrightinfo are lists of TypeValueColorDto items and
 * whose corner icon fields are lists of strings.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so a key absent from the JSON leaves its property null;
 * alternativeImageUrl is filled from the imagetitleurl key.
 */
data class OverviewContentDto(
    @SerializedName("title")
    var title: List<TypeValueColorDto>? = null,

    @SerializedName("subtitle")
    var subtitle: String? = null,

    @SerializedName("highlefticon")
    var highlefticon: List<String>? = null,

    @SerializedName("highrighticon")
    var highrighticon: List<String>? = null,

    @SerializedName("lowrightinfo")
    var lowrightinfo: List<TypeValueColorDto>? = null,

    @SerializedName("imageurl")
    var imageurl: String? = null,

    @SerializedName("imagetitleurl")
    var alternativeImageUrl: String? = null,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("detaillink")
    var detaillink: String? = null,
)
