/*
 * Holds the details of a play error: a message, a code, extra messages and the devices involved.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class PlayErrorBody
{
    @SerializedName("message") private var _message: String? = null
    @SerializedName("code") private var _code: String? = null
    @SerializedName("messages") private var _messages: List<String>? = null
    @SerializedName("devices") private var _devices: List<Device>? = null

    // Missing fields read as an empty string or an empty list, never null.
    val code: String get() = _code ?: ""
    val messages: List<String> get() = _messages ?: emptyList()
    val devices: List<Device> get() = _devices ?: emptyList()
    val message: String get() = _message ?: ""
}
