/*
 * Holds one episode as read from JSON with Gson, each property bound to its lowercase JSON key by
 * SerializedName. Nested parts such as titles, play info, zones and additional content sets are
 * mapped to their own DTO types, so parsing one episode fills that whole object tree.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. Keys
 * missing from the JSON therefore keep these defaults: number is 0, both flags are false,
 * zonesInfoDto is a new ZonesInfoDto, and the rest are null. A key sent as explicit JSON null
 * still sets its property to null.
 */
data class EpisodeDto(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: List<TypeValueColorDto?>? = null,
    @SerializedName("menutitle") var menuTitle: List<TypeValueColorDto?>? = null,
    @SerializedName("menutitlefocus") var menuTitleFocus: List<TypeValueColorDto?>? = null,
    @SerializedName("number") var number: Int = 0,
    @SerializedName("summary") var summary: String? = null,
    @SerializedName("availability") var availability: List<TypeValueColorDto?>? = null,
    @SerializedName("highlefticon") var highLeftIcon: List<String?>? = null,
    @SerializedName("highrighticon") var highRightIcon: String? = null,
    @SerializedName("subtitle") var subtitle: String? = null,
    @SerializedName("subtitlefocus") var subtitleFocus: String? = null,
    @SerializedName("parentalrating") var parentalRating: Int? = null,
    @SerializedName("isbookmarkable") var isBookmarkable: Boolean = false,
    @SerializedName("isdownloadable") var isDownloadable: Boolean = false,
    @SerializedName("pitch") var pitch: String? = null,
    @SerializedName("bannerinfo") var bannerInfo: List<TypeValueColorDto?>? = null,
    @SerializedName("description") var description: List<List<String>?>? = null,
    @SerializedName("imageurl") var imageUrl: String? = null,
    @SerializedName("fullscreenimageurl") var fullScreenImageUrl: String? = null,
    @SerializedName("playinfoid") var playInfoId: PlayInfoIdDto? = null,
    @SerializedName("acontents") var additionalContentSets: List<AdditionalContentSetDto?>? = null,
    @SerializedName("zonesinfo") var zonesInfoDto: ZonesInfoDto? = ZonesInfoDto(),
    @SerializedName("linearplanning") var linearPlanning: List<String?>? = null
)
