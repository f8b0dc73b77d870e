/*
 * Holds one sort or filter option parsed by Gson from JSON: a label, key, link and an active flag.
 */
package fr.fenroren.ocs.core.remote.dto.contents.contentsList

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson uses the no-arg constructor; a missing active key keeps
 * false, while an explicit JSON null sets null.
 */
data class SortOrFilterItemDto(
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("link")
    val link: String? = null,
    @SerializedName("active")
    val active: Boolean? = false
)
