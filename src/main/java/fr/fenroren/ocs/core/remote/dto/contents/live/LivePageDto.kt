/*
 * Holds the list of live contents that Gson reads from a page response.
 */
package fr.fenroren.ocs.core.remote.dto.contents.live

import com.google.gson.annotations.SerializedName

data class LivePageDto(
    @SerializedName("contents") val contents: List<LiveContentDto>? = null
)
