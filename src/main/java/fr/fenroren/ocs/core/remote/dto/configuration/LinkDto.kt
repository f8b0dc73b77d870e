/*
 * Shape shared by the external, legal, API and footer link lists; every field may be null.
 */
package fr.fenroren.ocs.core.remote.dto.configuration

import com.google.gson.annotations.SerializedName

data class LinkDto(
    @SerializedName("label")
    var label: String? = null,

    @SerializedName("key")
    var key: String? = null,

    @SerializedName("url")
    var url: String? = null
)
