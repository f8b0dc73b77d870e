/*
 * Serializes a playback position for a content id, with the creator defaulting to "player", and
 * also parses the bookmark that comes back.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import com.google.gson.annotations.SerializedName

class BookmarkDto(paramOcsId: String, paramPosition: Float) : AbstractApiResultDto()
{
    /**
     * Gson cannot call this class's constructor when parsing, so these defaults may be skipped.
     * The getters then fall back to empty values.
     */
    @SerializedName("creator") private var _creator: String? = "player"
    @SerializedName("id") private var _ocsId: String? = null
    @SerializedName("position") private var _position: Float = 0f

    init {
        _ocsId = paramOcsId
        _position = paramPosition
    }

    val creator: String get() = _creator ?: ""
    val ocsId: String get() = _ocsId ?: ""
    val position: Float get() = _position
}
