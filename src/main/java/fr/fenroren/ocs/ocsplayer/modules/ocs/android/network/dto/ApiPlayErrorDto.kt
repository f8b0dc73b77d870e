/*
 * Wraps the JSON "error" object of a failed play request and lists the known error codes. The code
 * arrives as a plain string in PlayErrorBody, so an unlisted code still parses.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class ApiPlayErrorDto
{
    // Each constant's code string equals its own name, so compare PlayErrorBody.code against code.
    enum class ErrorCode(val code: String)
    {
        ERROR_BEARER_TOKEN_EXPIRED("ERROR_BEARER_TOKEN_EXPIRED"),
        ERROR_BAD_REQUEST("ERROR_BAD_REQUEST"),
        ERROR_UNAUTHORIZED("ERROR_UNAUTHORIZED"),
        ERROR_ACCESS_TOKEN_EXPIRED("ERROR_ACCESS_TOKEN_EXPIRED"),
        ERROR_GEOLOC_BLOCKED("ERROR_GEOLOC_BLOCKED"),
        ERROR_ORANGECAST_DEVICE_NOT_ALLOWED("ERROR_ORANGECAST_DEVICE_NOT_ALLOWED"),
        ERROR_CAST_DEVICE_NOT_ALLOWED("ERROR_CAST_DEVICE_NOT_ALLOWED"),
        ERROR_CANT_ACCESS_RIGHT("ERROR_CANT_ACCESS_RIGHT"),
        ERROR_SHOULD_REPLACE("ERROR_SHOULD_REPLACE"),
        ERROR_NOT_SUBSCRIBED_OCS("ERROR_NOT_SUBSCRIBED_OCS"),
        ERROR_UNKNOWN_DEVICE("ERROR_UNKNOWN_DEVICE"),
        ERROR_NO_ENTRY("ERROR_NO_ENTRY"),
        ERROR_NO_FILE("ERROR_NO_FILE"),
        ERROR_CDM("ERROR_CDM")
    }

    @SerializedName("error")
    private var _body: PlayErrorBody? = null

    // When "error" is absent, each read returns a new empty body instead of null.
    val body: PlayErrorBody
        get() = _body ?: PlayErrorBody()
}
