/*
 * Prepares one playable item for download and returns the model the downloader needs, or null on
 * failure. It checks the item's type, asks the play API for download URLs, records when the
 * download session started, and converts the item and the offline playlist into download models.
 * Failures go to an optional listener through a coroutine launched on the caller's scope. On
 * success the passed content is changed: its content and license URLs are set before it is
 * converted.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.OcsPlayerContentConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.OcsDownloadModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrepareMediaForDownloadUseCase(
    private val apiPlayUseCase: ApiPlayUseCase,
    private val ocsPlayerContentConverter: OcsPlayerContentConverter,
    private val downloadRepository: DownloadRepository
    ) {
    /**
     * Returns null for an unsupported content type or a play API error. The listener callbacks run
     * in coroutines launched on mainCoroutineScope, so they can fire after this method has
     * returned. deviceName and deviceIdToReplace are passed unchanged to the play API call.
     */
    suspend fun execute(mainCoroutineScope: CoroutineScope, contentCategory: ContentCategory, playerContent: OcsPlayerContent, offlinePlaylist: List<OcsPlayerContent>, appDataProvider: AppDataProvider, ocsAppProvider: OcsAppProvider, forceSdQuality: Boolean, ocsErrorListener: OcsErrorListener?, deviceName: String? = null, deviceIdToReplace: String? = null ): OcsDownloadModel? {

        // Only these two subtypes are converted below. Any other playerContent is rejected here,
        // which is what makes the later cast of playerContent to UnitaryOcsPlayerContent hold.
        val isProperContentType = playerContent is SerializedOcsPlayerContent ||
                playerContent is UnitaryOcsPlayerContent

        if (!isProperContentType) {
            mainCoroutineScope.launch {
                ocsErrorListener?.onDownloadError(DownloadErrorType.INVALID_CONTENT_TYPE)
            }
            return null
        }

        when (val output = apiPlayUseCase.execute(playerContent, appDataProvider, ocsAppProvider, DeliveryType.DOWNLOAD, forceSdQuality, deviceName, deviceIdToReplace)) {
            is Output.Error -> {
                mainCoroutineScope.launch {
                    ocsErrorListener?.onPlayApiError(contentCategory, playerContent, offlinePlaylist, output)
                }
                return null
            }

            is Output.Success -> {
                // A null result leaves both URLs null, and the license URL then becomes an empty
                // string in the returned model.
                playerContent.contentUrl = output.result?.url
                playerContent.licenseUrl = output.result?.laurl

                val lastDownloadTime = downloadRepository.getDownloadSessionStartTime()
                // The start time is written only when none is recorded (zero or negative). An
                // ongoing session therefore keeps its first start time across several prepared
                // downloads.
                if (lastDownloadTime <= 0) {
                    downloadRepository.setDownloadSessionStartTime(System.currentTimeMillis())
                }

                val downloadModel = when (playerContent) {
                    is SerializedOcsPlayerContent -> ocsPlayerContentConverter.convertToDownloadModel(
                        playerContent,
                        appDataProvider,
                        ocsAppProvider
                    )

                    else ->
                        ocsPlayerContentConverter.convertToDownloadModel(
                            playerContent as UnitaryOcsPlayerContent,
                            appDataProvider,
                            ocsAppProvider
                        )
                }

                // Each playlist entry becomes one metadata model, in the same order and tagged
                // with the same contentCategory as the main item. An empty playlist gives an empty
                // list.
                val downloadMetaDataModels = offlinePlaylist.map { offlinePlaylistContent ->
                    when (offlinePlaylistContent) {
                        is SerializedOcsPlayerContent ->
                            ocsPlayerContentConverter.convertToDownloadMetaDataModel(
                                contentCategory,
                                offlinePlaylistContent
                            )

                        else ->
                            ocsPlayerContentConverter.convertToDownloadMetaDataModel(
                                contentCategory,
                                offlinePlaylistContent as UnitaryOcsPlayerContent
                            )
                    }
                }

                // Width-based track selection is used only when the API reports the download
                // manifest type. Any other value, including a null result, falls back to bitrate
                // selection.
                val selector = if (output.result?.manifestType == PlayUrlsDto.ManifestType.DOWNLOAD.value)
                    DownloadTrackSelector.Selector.WIDTH else DownloadTrackSelector.Selector.BITRATE

                return OcsDownloadModel(downloadModel, playerContent.licenseUrl ?: "", downloadMetaDataModels, selector)
            }
        }
    }
}
