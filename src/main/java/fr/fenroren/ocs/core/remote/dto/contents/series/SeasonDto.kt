/*
 * Gson builds one season of a series from JSON. It holds menu-title parts, subtitle, number,
 * pitch, image URL, icons, episodes and the extra content sets read from "acontents". Kotlin names
 * differ from some keys; for example, "menutitle" becomes menuTitle.
 */
package fr.fenroren.ocs.core.remote.dto.contents.series

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.EpisodeDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto

/**
 * number defaults to 0 when its key is absent, so a season 0 looks the same as a missing number.
 */
data class SeasonDto (
        @SerializedName("id") var id: String? = null,
        @SerializedName("menutitle") var menuTitle : List<TypeValueColorDto>? = null,
        @SerializedName("subtitle") var subtitle : String? = null,
        @SerializedName("number") var number : Int = 0,
        @SerializedName("pitch") var pitch: String? = null,
        @SerializedName("imageurl") var imageUrl: String? = null,
        @SerializedName("highlefticon") var highLeftIcon: List<String>? = null,
        @SerializedName("episodes") var episodes : List<EpisodeDto>? = null,
        @SerializedName("acontents") var additionalContentSets : List<AdditionalContentSetDto>? = null
)
