/*
 * Top-level JSON shape of the HBO corner page, which Gson fills in one pass by nesting the event,
 * hero zone items, edition entries and HboCornerSectionDto sections.
 */
package fr.fenroren.ocs.core.remote.dto.contents.hbo

import com.google.gson.annotations.SerializedName

/**
 * Several JSON keys differ from the property names, so renaming a property leaves parsing
 * unchanged only while its SerializedName stays; news maps to one section, while acontents maps to
 * a list of them.
 */
data class HboCornerPageDto(
    @SerializedName("backgroundimageurl")
    var backgroundImage: String? = null,
    @SerializedName("event")
    var event: HboCornerEventContentDto? = null,
    @SerializedName("herozonecontents")
    var heroZoneContents: List<HboCornerHeroZoneContentDto>? = null,
    @SerializedName("news")
    var newsSection: HboCornerSectionDto? = null,
    @SerializedName("herozoneedition")
    var editionSection: List<HboCornerEditionContentDto>? = null,
    @SerializedName("acontents")
    var sections: List<HboCornerSectionDto>? = null
)
