/*
 * Holds the token from the JSON field "accesstoken" and reads it as an empty string when the field
 * is absent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class AccessTokenDto : AbstractApiResultDto()
{
    @SerializedName("accesstoken") private var _accessToken: String? = null

    val accessToken: String get() = _accessToken ?: ""
}
