/*
 * Gson maps a replay page's JSON onto its hero-zone items from "contents" and its list of sections
 * from "acontents".
 */
package fr.fenroren.ocs.core.remote.dto.contents.replay

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.OverviewContentDto

data class ReplayPageDto (
        @SerializedName("contents") var heroZoneContents : List<OverviewContentDto>? = null,
        @SerializedName("acontents") var sections : List<ReplaySectionDto>? = null
)
