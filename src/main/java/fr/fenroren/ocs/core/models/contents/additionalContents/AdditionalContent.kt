/*
 * Immutable model of one additional content item, holding display texts, icon lists, image URLs,
 * identifiers and the play info that decides whether it can be played.
 */
package fr.fenroren.ocs.core.models.contents.additionalContents

import fr.fenroren.ocs.core.models.contents.PlayInfoId

data class AdditionalContent (
    val title: String,
    val subTitle: String,
    val subTitleFocus: String,
    val highLeftIcon: List<String>,
    val highRightIcon: List<String>,
    val lowRightInfo: String,
    val imageUrl: String,
    val fullscreenImageUrl: String,
    val id: String,
    val detailLink: String,
    val playInfoId: PlayInfoId,
) {
    /**
     * The item is playable only when the best-quality cid is non-blank, so an empty or
     * whitespace-only cid counts as not playable.
     */
    val isPlayable: Boolean get() {
        return playInfoId.cidBestQuality.isNotBlank()
    }
}
