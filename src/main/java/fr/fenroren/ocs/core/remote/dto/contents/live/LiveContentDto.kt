/*
 * Gson reads one live content item from JSON into these fields. Title and banner text are lists of
 * styled pieces, and the schedule times stay raw strings. Playback details sit in a nested
 * PlayInfoDto.
 */
package fr.fenroren.ocs.core.remote.dto.contents.live

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto

/**
 * Every parameter defaults to null, so Kotlin emits a no-argument constructor. Gson therefore
 * leaves null any field whose key is absent.
 */
data class LiveContentDto(
    @SerializedName("title") var title: List<TypeValueColorDto>? = null,
    @SerializedName("subtitle") var subtitle: String? = null,
    @SerializedName("subtitlefocus") var subtitlefocus: String? = null,
    @SerializedName("parentalrating") var parentalrating: Int? = null,
    @SerializedName("isliveplayable") var isliveplayable: Boolean? = null,
    @SerializedName("pitch") var pitch: String? = null,
    @SerializedName("summary") var summary: String? = null,
    @SerializedName("bannerinfo") var bannerInfo: List<TypeValueColorDto>? = null,
    @SerializedName("description") var description: List<List<String>>? = null,
    @SerializedName("imageurl") var imageurl: String? = null,
    @SerializedName("fullscreenimageurl") var fullscreenimageurl: String? = null,
    @SerializedName("id") var id: String? = null,
    @SerializedName("detaillink") var detaillink: String? = null,
    @SerializedName("startdatetime") var startdatetime: String? = null,
    @SerializedName("enddatetime") var enddatetime: String? = null,
    @SerializedName("playinfo") var playInfoDto: PlayInfoDto? = null,
    @SerializedName("channelimageurl") var channelimageurl: String? = null,
    @SerializedName("key") var key: String? = null
)
