/*
 * Wraps the programs response, holding plain entries in contents and custom sections in acontents.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myprograms

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other properties, count is non-null and has no default.
 */
data class MyProgramsDto(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("count")
    var count: Int,
    @SerializedName("contents")
    var contents: List<ContentMyProgramsDto>? = null,
    @SerializedName("acontents")
    var acontents: List<CustomSectionDto>? = null,    
)
