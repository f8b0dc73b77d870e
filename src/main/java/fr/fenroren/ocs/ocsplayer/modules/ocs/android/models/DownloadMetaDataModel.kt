/*
 * Holds metadata for one content item: a required category plus optional text fields, durations,
 * series position and timecode markers, with no logic beyond Kotlin's generated data-class
 * members.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory

/**
 * Only contentCategory lacks a default; timecodes default to -1, counts and durations to 0.
 * estimatedBytes is the sole var and feeds equals and hashCode, so mutating it changes an
 * instance's hash.
 */
data class DownloadMetaDataModel(
    val contentCategory: ContentCategory,
    val contentId: String? = null,
    val cid: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val languageValue: String? = null,
    val durationSeconds: Int = 0,
    val imageUrl: String? = null,
    val csa: String? = null,
    val country: String? = null,
    val director: String? = null,
    val productionYear: String? = null,
    val genre: String? = null,
    val casting: String? = null,
    val us24: Boolean = false,
    val parentalRating: Int = 0,
    val prerollImageUrl: String? = null,
    val prerollDurationSeconds: Int = 0,
    val detailLink: String? = null,
    var estimatedBytes: Long = 0L,
    val endCreditsAutoCompleted: Boolean = false,
    val previouslyTcIn: Int = -1,
    val previouslyTcOut: Int = -1,
    val startCreditsTcIn: Int = -1,
    val startCreditsTcOut: Int = -1,
    val endCreditsTcIn: Int = -1,
    val endCreditsTcOut: Int = -1,
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val seasonEpisodeCount: Int = 0,
    val menuTitle: String? = null
)
