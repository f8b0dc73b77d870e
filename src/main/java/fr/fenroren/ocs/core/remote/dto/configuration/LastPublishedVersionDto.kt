/*
 * Entry of lastversionpublished: a required key with a required notation flag.
 */
package fr.fenroren.ocs.core.remote.dto.configuration

import com.google.gson.annotations.SerializedName

data class LastPublishedVersionDto(
    @SerializedName("key")
    var key: String,

    @SerializedName("notation")
    var notation: Boolean
)
