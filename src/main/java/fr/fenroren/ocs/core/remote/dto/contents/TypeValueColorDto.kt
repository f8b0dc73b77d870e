/*
 * Gson model for one item carrying a type, a value and a color, all as nullable strings.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

data class TypeValueColorDto(
    @SerializedName("type")
    val type: String?,

    @SerializedName("value")
    val value: String?,

    @SerializedName("color")
    val color: String?

)
