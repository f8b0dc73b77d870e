/*
 * Immutable record of one live programme entry, combining descriptive text, images, a start and
 * end time, and play info.
 */
package fr.fenroren.ocs.core.models.contents.live

import fr.fenroren.ocs.core.models.contents.PlayInfo

/**
 * Only country, director, productionYear, genre and casting may be null, and they default to null
 * when omitted; startdatetime and enddatetime are plain Long values with no unit fixed here.
 */
data class LiveContent(
    val title: String,
    val subtitle: String,
    val subtitlefocus: String,
    val parentalrating: Int,
    val isliveplayable: Boolean,
    val pitch: String,
    val summary: String,
    val language: String,
    val csa: String,
    val country: String? = null,
    val director: String? = null,
    val productionYear: String? = null,
    val genre: String? = null,
    val casting: String? = null,
    val imageurl: String,
    val fullscreenimageurl: String,
    val id: String,
    val detaillink: String,
    val startdatetime: Long,
    val enddatetime: Long,
    val playinfo: PlayInfo,
    val channelimageurl: String,
    val key: String,
)
