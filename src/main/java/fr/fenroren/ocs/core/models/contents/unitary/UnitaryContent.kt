/*
 * Holds everything known about one content item: display texts, icons, images, planning, play ids
 * and related content sets. All fields are read-only except the playback position and the
 * favourite flag. Whether the item can be played or downloaded is worked out from its play info
 * rather than stored.
 */
package fr.fenroren.ocs.core.models.contents.unitary

import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.PlayInfoId
import fr.fenroren.ocs.core.models.contents.Quality
import fr.fenroren.ocs.core.models.contents.ZonesInfo
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet

/**
 * Position and favourite are var, so they can be changed in place without copying the object, yet
 * they still take part in equals and hashCode.
 */
data class UnitaryContent(
    val id: String,
    val title: String,
    val summary: String,
    val availabilityString: String,
    val availabilityColor: String,
    val highLeftIcon: List<String>,
    val subtitle: String,
    val subtitleFocus: String,
    val parentalRating: Int,
    val isBookmarkable: Boolean,
    val isDownloadable: Boolean,
    val pitch: String,
    val language: String,
    val csa: String,
    val quality: Quality,
    val bannerInfoIcons: List<BannerInfoIcons>,
    val durationText: String,
    val country: String,
    val director: String,
    val productionYear: String,
    val genre: String,
    val casting: String,
    val imageUrl: String,
    val fullscreenImageUrl: String,
    val linearPlanning: List<String>,
    val playInfoId: PlayInfoId,
    val additionalContentSets: List<AdditionalContentSet>,
    val zonesInfo: ZonesInfo,
    val trailerDetailLink: String,
    val prerollImageUrl: String,
    val prerollDurationSeconds: Int = 0,
    var position: Float = 0f,
    var favourite: Boolean = false,
    val estimatedBytes: Long = 0
) {
    /**
     * Needs both the flag and a playable id, so a downloadable item whose best-quality id is blank
     * returns false.
     */
    fun canBeDownloaded() = isDownloadable && isPlayable()
    /**
     * An id made only of spaces counts as blank, so it also makes the item unplayable.
     */
    fun isPlayable() = playInfoId.cidBestQuality.isNotBlank()
}
