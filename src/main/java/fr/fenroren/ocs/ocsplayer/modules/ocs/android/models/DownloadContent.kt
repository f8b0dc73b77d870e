/*
 * Models three kinds of download entry as a sealed hierarchy, so a when over DownloadContent can
 * cover every case without an else branch.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory

sealed class DownloadContent {

    /**
     * initialDownloadUpdate is the download state captured when the entry is built; as a val, it
     * is not replaced by later updates.
     */
    data class EpisodeDownloadContent(
        val episodeId: String,
        val licenseRemainingSeconds: Long,
        val bytes:Long,
        val initialDownloadUpdate: DownloadUpdate,
        val imageUrl: String,
        val contentCategory: ContentCategory,
        val seasonNumber: Int,
        val episodeNumber: Int
    ): DownloadContent()

    data class SeasonDownloadContent(
        val seasonNumber: Int,
        val contentCategory: ContentCategory
    ): DownloadContent()

    data class FooterDownloadContent(
        val detailLink: String
    ): DownloadContent()
}
