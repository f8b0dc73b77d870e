package fr.fenroren.ocs.core.remote.dto.contents.magazines

import com.google.gson.annotations.SerializedName
import fr.fenroren.ocs.core.remote.dto.contents.EpisodeDto
import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto

/**
 * One magazine.
 */
data class MagazineContentDto(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: List<TypeValueColorDto>? = null,
    @SerializedName("selectid") var selectId: String? = null,
    @SerializedName("isbookmarkable") var isBookmarkable: Boolean = false,
    @SerializedName("pitch") var pitch: String? = null,
    @SerializedName("imageurl") var imageUrl: String? = null,
    @SerializedName("fullscreenimageurl") var fullScreenImageUrl: String? = null,
    @SerializedName("episodes") var episodes: List<EpisodeDto>? = null,
    @SerializedName("acontents") var additionalContentSets: List<AdditionalContentSetDto>? = null
)
