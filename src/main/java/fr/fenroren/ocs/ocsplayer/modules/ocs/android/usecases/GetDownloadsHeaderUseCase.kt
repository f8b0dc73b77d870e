/*
 * Groups the downloads known to the download tracker into headers for a downloads screen: one
 * header per standalone content and one per series holding its episodes. Each download is first
 * matched with its stored metadata and placed in an insertion-ordered map of temporary headers,
 * keyed by content id or by series id. Each temporary header is then completed concurrently with
 * license data and a download update, using one shared ongoing-downloads result. Every
 * download-list call reads the repositories again; nothing is cached between calls.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.CreateDownloadUpdateUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetOngoingDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.GetLicenseDurationRemainingUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.OcsPlayerContentConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent.EpisodeDownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.SerializedDownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.UnitaryDownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Stateless apart from its collaborators, so one instance can serve concurrent execute calls.
 */
class GetDownloadsHeaderUseCase(
    private val downloadTracker: DownloadTracker,
    private val licenseRepository: LicenseRepository,
    private val downloadMetaDataRepository: DownloadMetaDataRepository,
    private val ocsPlayerContentConverter: OcsPlayerContentConverter,
    private val createDownloadUpdateUseCase: CreateDownloadUpdateUseCase,
    private val getLicenseDurationRemainingUseCase: GetLicenseDurationRemainingUseCase,
    getOngoingDownloadsUseCase: GetOngoingDownloadsUseCase
) {

    private val getOngoingDownloadsUseCase = getOngoingDownloadsUseCase

    /**
     * A null seriesId returns headers for all downloads; a non-null one returns at most one
     * serialized header, for that series only. The result follows the order in which each key
     * first entered the temporary map.
     */
    suspend fun execute(seriesId: String? = null): List<DownloadHeader> {
        val nativeDownloadsList = downloadTracker.getDownloadsList()
        val temporaryDownloadsHeaderMap = if (seriesId == null) {
            buildTemporaryAllDownloadsHeaderMap(nativeDownloadsList)
        } else {
            buildTemporarySeriesDownloadsHeaderMap(nativeDownloadsList, seriesId)
        }
        // coroutineScope waits for every async child; if one transformation throws, the others are
        // cancelled and the exception reaches the caller.
        return coroutineScope {
            val listCallback = mutableListOf<Deferred<DownloadHeader>>()
            // Computed once from the same native list and passed to every header, so all headers
            // are judged against one snapshot of the ongoing downloads.
            val getOngoingDownloadsResult =
                getOngoingDownloadsUseCase.execute(nativeDownloadsList)
            temporaryDownloadsHeaderMap.values.forEach {
                val callback = async {
                    transformTemporaryDownloadHeaderToDownloadHeader(it, getOngoingDownloadsResult)
                }
                listCallback.add(callback)
            }
            // Awaiting in list order keeps the output in map order, whatever order the
            // transformations finish in.
            listCallback.map { it.await() }
        }
    }

    /**
     * Downloads with no stored metadata are left out. Keys mix content ids for standalone items
     * and series ids for episodes. If two downloads share a key, the later unitary entry replaces
     * the earlier one but keeps its original position in the LinkedHashMap.
     */
    private suspend fun buildTemporaryAllDownloadsHeaderMap(nativeDownloadsList: List<Download>): LinkedHashMap<String, TemporaryDownloadHeader> {
        val temporaryMap = LinkedHashMap<String, TemporaryDownloadHeader>()
        nativeDownloadsList.forEach { download ->
            val downloadMetaData = downloadMetaDataRepository.findByContentId(download.request.id)
            downloadMetaData?.apply {
                // Inside apply, seriesId resolves to the metadata's property, so both null and
                // empty values count as standalone content.
                if (seriesId.isNullOrEmpty())
                    putTemporaryUnitaryHeader(temporaryMap, download, this)
                else
                    putTemporarySerializedHeader(temporaryMap, download, this)
            }
        }
        return temporaryMap
    }

    private suspend fun buildTemporarySeriesDownloadsHeaderMap(
        nativeDownloadsList: List<Download>,
        seriesId: String
    ): LinkedHashMap<String, TemporaryDownloadHeader> {
        val temporaryMap = LinkedHashMap<String, TemporaryDownloadHeader>()
        nativeDownloadsList.forEach { download ->
            val downloadMetaData = downloadMetaDataRepository.findByContentId(download.request.id)
            downloadMetaData?.apply {
                // The bare seriesId here is the function parameter, which takes priority over the
                // receiver's property; this.seriesId is the metadata's value. Metadata without a
                // series never matches a non-null parameter.
                if (this.seriesId == seriesId)
                    putTemporarySerializedHeader(temporaryMap, download, this)
            }
        }
        return temporaryMap
    }

    private fun putTemporaryUnitaryHeader(
        temporaryMap: MutableMap<String, TemporaryDownloadHeader>,
        download: Download,
        downloadMetaDataModel: DownloadMetaDataModel
    ) {
        // A missing contentId falls back to one shared blank key, so several such downloads
        // collapse into a single entry, and the last one wins.
        val contentId = downloadMetaDataModel.contentId ?: ""
        temporaryMap[contentId] = TemporaryDownloadHeader.TemporaryUnitaryDownloadHeader(
            contentId = contentId,
            nativeDownload = download,
            bytes = getDownloadedBytes(download, downloadMetaDataModel),
            contentCategory = downloadMetaDataModel.contentCategory,
            ocsPlayerContent = ocsPlayerContentConverter.convertToContent(
                downloadMetaDataModel
            )
        )
    }

    private fun putTemporarySerializedHeader(
        temporaryMap: MutableMap<String, TemporaryDownloadHeader>,
        download: Download,
        downloadMetaDataModel: DownloadMetaDataModel
    ) {
        val seriesId = downloadMetaDataModel.seriesId ?: ""
        // The series entry is created the first time one of its episodes appears, so the series
        // title comes from that first episode's metadata.
        if (!temporaryMap.containsKey(seriesId))
            temporaryMap[seriesId] = TemporaryDownloadHeader.TemporarySerializedDownloadHeader(
                seriesId = seriesId,
                seriesTitle = downloadMetaDataModel.seriesTitle ?: ""
            )
        val contentId = downloadMetaDataModel.contentId ?: ""
        // The cast relies on the entry under this key having been created as a serialized header
        // just above.
        val episodes =
            (temporaryMap[seriesId] as TemporaryDownloadHeader.TemporarySerializedDownloadHeader).episodes
        episodes.add(
            TemporaryEpisodeDownloadContent(
                episodeId = contentId,
                nativeDownload = download,
                bytes = getDownloadedBytes(download, downloadMetaDataModel),
                imageUrl = downloadMetaDataModel.imageUrl ?: "",
                contentCategory = downloadMetaDataModel.contentCategory,
                seasonNumber = downloadMetaDataModel.seasonNumber,
                episodeNumber = downloadMetaDataModel.episodeNumber,
                detailLink = downloadMetaDataModel.detailLink ?: ""
            )
        )
    }

    /**
     * Completed downloads report the bytes actually written. Any other state uses the metadata
     * estimate, so a download paused at 40 MB with an estimate of 900 MB shows 900 MB.
     */
    private fun getDownloadedBytes(
        download: Download,
        downloadMetaDataModel: DownloadMetaDataModel
    ) = if (download.state == Download.STATE_COMPLETED) {
        download.bytesDownloaded
    } else {
        downloadMetaDataModel.estimatedBytes
    }

    /**
     * Because the sealed class has exactly these two subclasses, this when needs no else branch.
     */
    private suspend fun transformTemporaryDownloadHeaderToDownloadHeader(
        temporaryDownloadHeader: TemporaryDownloadHeader,
        getOngoingDownloadsResult: GetOngoingDownloadsUseCase.Result
    ): DownloadHeader = when (temporaryDownloadHeader) {
        is TemporaryDownloadHeader.TemporaryUnitaryDownloadHeader -> {
            transformTemporaryUnitaryDownloadHeaderToUnitaryDownloadHeader(
                temporaryDownloadHeader,
                getOngoingDownloadsResult
            )
        }
        is TemporaryDownloadHeader.TemporarySerializedDownloadHeader -> {
            transformTemporarySerializedDownloadHeaderToSerializedDownloadHeader(
                temporaryDownloadHeader,
                getOngoingDownloadsResult
            )
        }
    }

    private suspend fun transformTemporaryUnitaryDownloadHeaderToUnitaryDownloadHeader(
        temporaryDownloadHeader: TemporaryDownloadHeader.TemporaryUnitaryDownloadHeader,
        getOngoingDownloadsResult: GetOngoingDownloadsUseCase.Result
    ): UnitaryDownloadHeader {
        val license = licenseRepository.findByContentId(temporaryDownloadHeader.contentId)
        // -1L marks a content that has no stored license; the same value is passed both to the
        // download update and to the header.
        val licenseDurationRemaining =
            if (license != null) getLicenseDurationRemainingUseCase.execute(license) else -1L
        val downloadUpdate = createDownloadUpdateUseCase.execute(
            temporaryDownloadHeader.contentId,
            temporaryDownloadHeader.ocsPlayerContent.detailLink ?: "",
            temporaryDownloadHeader.nativeDownload,
            license,
            licenseDurationRemaining,
            getOngoingDownloadsResult
        )
        return UnitaryDownloadHeader(
            licenseDurationRemaining,
            temporaryDownloadHeader.bytes,
            temporaryDownloadHeader.contentCategory,
            temporaryDownloadHeader.ocsPlayerContent,
            downloadUpdate
        )
    }

    /**
     * Runs inside a single async child, so the license lookups and updates for one series'
     * episodes run one after another.
     */
    private suspend fun transformTemporarySerializedDownloadHeaderToSerializedDownloadHeader(
        temporaryDownloadHeader: TemporaryDownloadHeader.TemporarySerializedDownloadHeader,
        getOngoingDownloadsResult: GetOngoingDownloadsUseCase.Result
    ): SerializedDownloadHeader {
        val episodes = mutableListOf<EpisodeDownloadContent>()
        temporaryDownloadHeader.episodes.apply {
            // The first episode in insertion order decides the sort for the whole series. An empty
            // episode list falls back to OTHER, and then nothing is iterated.
            val type = this.getOrNull(0)?.contentCategory ?: ContentCategory.OTHER
            // Magazines are listed newest first, other series by season then episode
            (if (type == ContentCategory.MAGAZINE) {
                // For example, magazine episodes 5, 7, 6 come out as 7, 6, 5. Other series sort by
                // season, then by episode, so S2E1, S1E3, S1E1 become S1E1, S1E3, S2E1.
                this.sortedByDescending { it.episodeNumber }
            } else {
                this.sortedWith(compareBy({ it.seasonNumber }, { it.episodeNumber }))
            }).forEach {
                val license = licenseRepository.findByContentId(it.episodeId)
                val licenseDurationRemaining =
                    if (license != null) getLicenseDurationRemainingUseCase.execute(license) else -1L
                val downloadUpdate = createDownloadUpdateUseCase.execute(
                    it.episodeId,
                    it.detailLink,
                    it.nativeDownload,
                    license,
                    licenseDurationRemaining,
                    getOngoingDownloadsResult
                )
                episodes.add(
                    EpisodeDownloadContent(
                        it.episodeId,
                        licenseDurationRemaining,
                        it.bytes,
                        downloadUpdate,
                        it.imageUrl,
                        it.contentCategory,
                        it.seasonNumber,
                        it.episodeNumber
                    )
                )
            }
        }
        // The episode list reflects only the downloads present in the tracker, while the playlist
        // comes from all metadata stored under the series id.
        return SerializedDownloadHeader(
            temporaryDownloadHeader.seriesId,
            temporaryDownloadHeader.seriesTitle,
            restoreSerializedPlaylist(temporaryDownloadHeader.seriesId),
            episodes
        )
    }

    /**
     * Uses the same season-then-episode order as non-magazine episodes, even for magazines, and
     * converts each metadata entry with the same converter as unitary headers.
     */
    private suspend fun restoreSerializedPlaylist(seriesId: String): List<OcsPlayerContent> {
        val playlist = downloadMetaDataRepository.findBySeriesId(seriesId)
        return playlist.sortedWith(compareBy({ it.seasonNumber }, { it.episodeNumber }))
            .map { ocsPlayerContentConverter.convertToContent(it) }
    }

    /**
     * Holds data gathered while scanning downloads, before licenses and download updates are
     * resolved in the concurrent phase.
     */
    private sealed class TemporaryDownloadHeader {
        data class TemporaryUnitaryDownloadHeader(
            val contentId: String,
            val nativeDownload: Download,
            val bytes: Long,
            val contentCategory: ContentCategory,
            val ocsPlayerContent: OcsPlayerContent
        ) : TemporaryDownloadHeader()

        /**
         * The episodes list is filled in place by putTemporarySerializedHeader after the header is
         * stored in the map.
         */
        data class TemporarySerializedDownloadHeader(
            val seriesId: String,
            val seriesTitle: String,
            var episodes: MutableList<TemporaryEpisodeDownloadContent> = ArrayList()
        ) : TemporaryDownloadHeader()
    }

    /**
     * An episode's fields copied from its metadata, with null image URL and detail link replaced,
     * so the later phase needs no null checks on them.
     */
    private data class TemporaryEpisodeDownloadContent(
        val episodeId: String,
        val nativeDownload: Download,
        val bytes: Long,
        val imageUrl: String,
        val contentCategory: ContentCategory,
        val seasonNumber: Int,
        val episodeNumber: Int,
        val detailLink: String
    )
}
