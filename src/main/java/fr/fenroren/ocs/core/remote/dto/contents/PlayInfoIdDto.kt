/*
 * Gson model with one nullable string for each of the uhd, hd and sd keys.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

data class PlayInfoIdDto(
    @SerializedName("uhd")
    val uhd: String?,

    @SerializedName("hd")
    val hd: String?,

    @SerializedName("sd")
    val sd: String?
)
