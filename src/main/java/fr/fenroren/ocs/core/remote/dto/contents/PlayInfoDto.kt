/*
 * Gson model with three nullable strings read from the cid, tokenurl and url keys.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

data class PlayInfoDto (
    @SerializedName("cid")
    val cid: String?,

    @SerializedName("tokenurl")
    val tokenurl: String?,

    @SerializedName("url")
    val url: String?
)
