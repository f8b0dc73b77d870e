/*
 * One option from the configuration's downloadbitrates list.
 */
package fr.fenroren.ocs.core.remote.dto.configuration

import com.google.gson.annotations.SerializedName

/**
 * label and key may be null; bitrate and bytespersec are required Long values.
 */
data class DownloadBitrateDto(
    @SerializedName("label")
    var label: String? = null,

    @SerializedName("key")
    var key: String? = null,

    @SerializedName("bitrate")
    var bitrate: Long,

    @SerializedName("bytespersec")
    var bytespersec: Long
)
