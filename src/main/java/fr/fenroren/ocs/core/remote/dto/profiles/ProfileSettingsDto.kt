/*
 * Mutable profile preferences that Gson maps from lower-case JSON keys to readable property names;
 * each string defaults to empty, though the types still allow null.
 */
package fr.fenroren.ocs.core.remote.dto.profiles

import com.google.gson.annotations.SerializedName

data class ProfileSettingsDto(
    @SerializedName("preferredlanguage")
    var favouriteLanguage: String? = "",
    @SerializedName("preferredvideoquality")
    var favouriteVideoQuality: String? = "",
    @SerializedName("preferredsubtitle")
    var favouriteSubtitle: String? = "",
    @SerializedName("detailedfeatures")
    var detailedfeatures: String? = ""
)
