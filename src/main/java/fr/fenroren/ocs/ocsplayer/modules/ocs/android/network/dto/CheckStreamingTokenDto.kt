/*
 * Parses a streaming check result and reads a missing delay as 0 seconds and a missing token as an
 * empty string.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class CheckStreamingTokenDto : AbstractApiResultDto()
{
    @SerializedName("delay") private var _delay: Int? = 0
    @SerializedName("token") private var _token: String? = null

    val delaySeconds: Int get() = _delay ?: 0
    val token: String get() = _token ?: ""
}
