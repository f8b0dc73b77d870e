/*
 * Chooses where a content is played from: a downloaded copy when the download lookup gives an
 * alternative media provider, otherwise a streaming play request to the API. On success, the
 * returned URLs are written into the given content, which is then wrapped in a new result. On
 * error, the listener is notified on the main scope and null is returned.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderResult
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.media.GetDownloadMediaProviderUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrepareMediaForStreamingUseCase(
    private val getDownloadMediaProviderUseCase: GetDownloadMediaProviderUseCase,
    private val apiPlayUseCase: ApiPlayUseCase,
) {
    /**
     * Returns null only when the play request fails. On the streaming path the caller's
     * playerContent is changed in place, and the returned result wraps that same object.
     */
    suspend fun execute(
        playerContent: OcsPlayerContent,
        playerSettings: PlayerSettings,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsErrorListener: OcsErrorListener?,
        mainCoroutineScope: CoroutineScope,
    ): MediaProviderResult? {
        return getDownloadMediaProviderUseCase.execute(
            playerContent,
            playerSettings,
        ).let { mediaProviderResult: MediaProviderResult ->
            // Try to get media provider for downloaded content
            mediaProviderResult.takeIf { mediaProviderResult.alternativeMediaProvider != null }
                ?: run {
                    // Reached only when the download result has no alternative provider. The
                    // request asks for streaming delivery and passes the force-SD flag from the
                    // player settings.
                    when (
                        val result =
                            apiPlayUseCase.execute(
                                playerContent,
                                appDataProvider,
                                ocsAppProvider,
                                DeliveryType.STREAMING,
                                playerSettings.forceSdQuality,
                            )
                    ) {
                        is Output.Error -> {
                            // The listener call is launched rather than awaited, so execute
                            // returns before the listener runs. A null listener makes the launched
                            // block do nothing.
                            mainCoroutineScope.launch {
                                ocsErrorListener?.onPlayApiError(
                                    ContentCategory.OTHER,
                                    playerContent,
                                    emptyList(),
                                    result,
                                )
                            }
                            // Non-local return out of the inline let and run blocks, so execute
                            // ends with null and no MediaProviderResult is built.
                            return null
                        }

                        is Output.Success -> {
                            // A success whose payload is null still sets both URLs to null,
                            // because the safe calls yield null.
                            playerContent.contentUrl = result.result?.url
                            playerContent.licenseUrl = result.result?.laurl
                            // A missing duration falls back to 0.
                            playerContent.durationRequestMillis = result.result?.durationRequestMillis ?: 0
                        }
                    }
                    // Built only after a successful play request, around the content just updated;
                    // the second argument is null.
                    MediaProviderResult(playerContent, null)
                }
        }
    }
}
