/*
 * Holds one page, whose JSON "acontents" array becomes its list of sections.
 */
package fr.fenroren.ocs.core.remote.dto.contents.myocs

import com.google.gson.annotations.SerializedName

data class MyOcsPageDto(
    @SerializedName("acontents") var sections: List<MyOcsSectionDto>? = null
)
