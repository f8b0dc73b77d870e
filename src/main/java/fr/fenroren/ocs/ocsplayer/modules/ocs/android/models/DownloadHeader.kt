/*
 * Models a download header as one of two closed shapes, so a when over DownloadHeader must handle
 * both: one content or a whole series.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

sealed class DownloadHeader {
    /**
     * Single content, with its remaining license seconds, byte size and first progress update.
     */
    data class UnitaryDownloadHeader (
        val licenseRemainingSeconds: Long,
        val bytes: Long,
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent,
        val initialDownloadUpdate: DownloadUpdate
    ): DownloadHeader()

    /**
     * Series group keyed by seriesId, holding its contents and episode download entries.
     */
    data class SerializedDownloadHeader (
        val seriesId:String,
        val seriesTitle: String,
        val ocsPlayerContentsList: List<OcsPlayerContent>,
        val episodes: List<DownloadContent.EpisodeDownloadContent>
    ): DownloadHeader()
}
