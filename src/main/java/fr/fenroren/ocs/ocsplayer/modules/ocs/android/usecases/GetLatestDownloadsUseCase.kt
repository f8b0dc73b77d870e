/*
 * Builds the most recently started downloads, each paired with a download status and a playlist.
 * Tracker downloads are sorted newest first by start time and cut to the requested count. Each
 * download is matched to its stored metadata and license by content id. Entries with no series id
 * get a one-item playlist, while series entries are expanded from the stored episodes of that
 * series. An expired license replaces the tracker's status.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.GetLicenseDurationRemainingUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.OcsPlayerContentConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository
import kotlin.math.min

class GetLatestDownloadsUseCase(
    private val downloadTracker: DownloadTracker,
    private val downloadMetaDataRepository: DownloadMetaDataRepository,
    private val licenseRepository: LicenseRepository,
    private val getLicenseDurationRemainingUseCase: GetLicenseDurationRemainingUseCase,
    private val ocsPlayerContentConverter: OcsPlayerContentConverter,

    ) {

    /**
     * Returns at most itemCount results, ordered by descending start time.
     */
    suspend fun execute(itemCount: Int): List<Result> {
        val output = mutableListOf<Result>()
        val sortedDownloads = downloadTracker.getDownloadsList()
            .sortedByDescending { it.startTimeMs }
            .let {
                // min keeps the cut inside the list, so asking for 10 with 3 downloads returns 3;
                // a negative itemCount makes subList throw.
                val index = min(itemCount, it.size)
                it.subList(0, index)
            }

        sortedDownloads.forEach { currentAsset ->
            val contentId = currentAsset.request.id
            val downloadMetaDataModel = downloadMetaDataRepository.findByContentId(contentId)

            val licenseModel = licenseRepository.findByContentId(contentId)
            // A missing license counts as not expired; only a negative remaining duration marks it
            // expired.
            val isLicenseExpired = licenseModel?.let {
                getLicenseDurationRemainingUseCase.execute(licenseModel) < 0L
            } ?: false
            // Downloads with no stored metadata are dropped, so the result can hold fewer than
            // itemCount entries.
            if (downloadMetaDataModel == null) return@forEach
            val seriesId = downloadMetaDataModel.seriesId
            // Both null and empty series ids are treated as standalone content.
            if (seriesId.isNullOrEmpty()) {
                val downloadStatus = if (isLicenseExpired)
                    DownloadStatus.LICENSE_EXPIRED else downloadTracker.getDownloadStatus(currentAsset)
                val playlist = restorePlaylistForUnitary(downloadMetaDataModel)
                output.add(Result(downloadStatus, playlist))
            } else {
                val downloadStatus = if (isLicenseExpired)
                    DownloadStatus.LICENSE_EXPIRED else downloadTracker.getDownloadStatus(currentAsset)
                val playlist = restorePlaylistForSerialized(seriesId, downloadMetaDataModel)
                output.add(Result(downloadStatus, playlist))
            }
        }
        return output
    }

    private fun restorePlaylistForUnitary(downloadMetaDataModel: DownloadMetaDataModel): List<OcsPlayerContent> {
        return listOf(ocsPlayerContentConverter.convertToContent(downloadMetaDataModel))
    }

    private suspend fun restorePlaylistForSerialized(
        seriesId: String,
        downloadMetaDataModel: DownloadMetaDataModel
    ): List<OcsPlayerContent> {
        val metaDataListOfSeason: MutableList<DownloadMetaDataModel> = mutableListOf()

        // Keeps the downloaded episodes of the series from the given one onwards
        downloadMetaDataRepository.findBySeriesId(seriesId)
            .sortedWith(compareBy({ it.seasonNumber }, { it.episodeNumber }))
            .forEach {
                // Episodes are skipped until the given content id is reached, and every later one
                // is kept; for S1E1, S1E2, S2E1 with S1E2 given, the playlist is S1E2, S2E1, and
                // if the id is never found the list stays empty.
                if (it.contentId != downloadMetaDataModel.contentId && metaDataListOfSeason.isEmpty()) return@forEach
                metaDataListOfSeason.add(it)
            }

        return metaDataListOfSeason.map { ocsPlayerContentConverter.convertToContent(it) }
    }

    /**
     * A list of contents is paired with a status, and series playlists are ordered by season and
     * then episode.
     */
    data class Result(
        val downloadStatus: DownloadStatus,
        val playlist: List<OcsPlayerContent>,
    )

}
