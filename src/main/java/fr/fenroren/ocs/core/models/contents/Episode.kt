/*
 * Holds one episode's display text, metadata, images and playback info, and derives whether it can
 * be played or downloaded from its content id and download flag.
 */
package fr.fenroren.ocs.core.models.contents

import java.util.Date

/**
 * Only position and bookmarkCreationDate are var, so they can change in place; their defaults are
 * 0f and Date(0), the epoch start.
 */
data class Episode(
    val episodeId: String,
    val title: String,
    val menuTitle: String,
    val menuTitleFocus: String,
    val number: Int,
    val summary: String,
    val availabilityString: String,
    val availabilityColor: String,
    val highLeftIcon: List<String>,
    val highRightIcon: String,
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
    val linearPlanning: List<String>,
    val imageUrl: String,
    val fullscreenImageUrl: String,
    val playInfoId: PlayInfoId,
    val zonesInfo: ZonesInfo,
    val prerollImageUrl: String,
    val prerollDurationSeconds: Int = 0,
    var position: Float = 0f,
    var bookmarkCreationDate: Date = Date(0),
    val estimatedBytes: Long = 0L
) {
    /**
     * Needs both flags; a downloadable episode with blank cidBestQuality returns false.
     */
    fun canBeDownloaded() = isDownloadable && isPlayable
    /**
     * A getter with no backing field, so it is recomputed on each access; whitespace-only ids
     * count as blank.
     */
    val isPlayable get() = playInfoId.cidBestQuality.isNotBlank()
}
