/*
 * Describes one device entry in a play error, with name, date and device id, each read as an empty
 * string when missing.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class Device
{
    @SerializedName("name") private var _name: String? = null
    @SerializedName("date") private var _date: String? = null
    @SerializedName("device_id") private var _deviceId: String? = null

    val name: String get() = _name ?: ""
    val date: String get() = _date ?: ""
    val deviceId: String get() = _deviceId ?: ""
}
