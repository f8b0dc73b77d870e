/*
 * Holds the detail payload of one content item as Gson maps it from JSON, with each property bound
 * to its lowercase JSON key through @SerializedName. The nested DTOs carry the play reference, the
 * zone info and the additional content sets.
 */
package fr.fenroren.ocs.core.remote.dto.contents.unitary

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.PlayInfoIdDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto
import fr.fenroren.ocs.core.remote.dto.contents.ZonesInfoDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * Gson can build the object and keep the defaults for keys that are absent. Missing values come
 * back as null, except the two boolean flags, which default to false, and zonesInfoDto, which
 * defaults to an empty ZonesInfoDto. As a data class, equality and hashCode compare all
 * properties, including the nested lists.
 */
data class UnitaryContentDto(
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("title")
        var title: List<TypeValueColorDto>? = null,
        @SerializedName("summary")
        var summary: String? = null,
        @SerializedName("availability")
        var availability: List<TypeValueColorDto>? = null,
        @SerializedName("highlefticon")
        var highLeftIcon: List<String>? = null,
        @SerializedName("subtitle")
        var subtitle: String? = null,
        @SerializedName("subtitlefocus")
        var subtitleFocus: String? = null,
        @SerializedName("parentalrating")
        var parentalRating: Int? = null,
        @SerializedName("isbookmarkable")
        var isBookmarkable: Boolean = false,
        @SerializedName("isdownloadable")
        var isDownloadable: Boolean = false,
        @SerializedName("pitch")
        var pitch: String? = null,
        @SerializedName("bannerinfo")
        var bannerInfo: List<TypeValueColorDto>? = null,
        @SerializedName("description")
        var description: List<List<String>>? = null,
        @SerializedName("imageurl")
        var imageUrl: String? = null,
        @SerializedName("fullscreenimageurl")
        var fullScreenImageUrl: String? = null,
        @SerializedName("linearplanning")
        var linearPlanning: List<String>? = null,
        @SerializedName("playinfoid")
        var playInfoId: PlayInfoIdDto? = null,

        @SerializedName("acontents")
        var additionalContentSets: List<AdditionalContentSetDto>? = null,

        @SerializedName("zonesinfo")
        var zonesInfoDto: ZonesInfoDto? = ZonesInfoDto()
)
