/*
 * Gson maps a series' JSON onto its id, title parts, select id, bookmark flag, list of SeasonDto
 * seasons and "acontents" content sets.
 */
package fr.fenroren.ocs.core.remote.dto.contents.series

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto

/**
 * isBookmarkable stays false unless the JSON sets it true, and the lists stay null when their keys
 * are missing.
 */
data class SeriesContentDto (
        @SerializedName("id") var id: String? = null,
        @SerializedName("title") var title: List<TypeValueColorDto>? = null,
        @SerializedName("selectid") var selectId : String? = null,
        @SerializedName("isbookmarkable") var isBookmarkable: Boolean = false,
        @SerializedName("seasons") var seasons : List<SeasonDto>? = null,
        @SerializedName("acontents") var additionalContentSets : List<AdditionalContentSetDto>? = null
)
