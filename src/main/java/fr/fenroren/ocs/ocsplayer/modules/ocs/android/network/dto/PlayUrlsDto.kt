/*
 * Parses the play URL, the license URL and the manifest type, each read as an empty string when
 * absent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class PlayUrlsDto : AbstractApiResultDto()
{
    /**
     * These values are the lowercase wire strings to compare against manifestType, which stays a
     * raw string.
     */
    enum class ManifestType(val value: String)
    {
        STREAMING("streaming"),
        DOWNLOAD("download")
    }

    @SerializedName("url") private var _url: String? = null
    @SerializedName("laurl") private var _laurl: String? = null
    @SerializedName("manifestType") private var _manifestType: String? = null

    val url: String get() = _url ?: ""
    val laurl: String get() = _laurl ?: ""
    val manifestType: String get() = _manifestType ?: ""
}
