/*
 * Turns errors reported while casting into popups by returning a CastErrorListener bound to the
 * caller's LiveData holder and coroutine scopes. Errors that already carry display text go
 * straight to the inherited sendPopupGenerator. Play API errors are handled in a coroutine on the
 * main scope. When offline, fixed no-network strings are shown. Otherwise an OcsError is built on
 * the IO scope, awaited, recorded for tracking and then displayed.
 */
package fr.fenroren.ocs.player.domain

import android.content.Context
import android.content.DialogInterface

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.CastErrorListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Holds the Android context for string lookups, plus the logger, error factory and connectivity
 * check shared by every listener that execute creates; popupFactory is only handed to the base
 * class.
 */
class CreateOcsCastErrorListenerUseCase(
    private val context: Context,
    private val logger: Logger,
    private val ocsErrorFactory: OcsErrorFactory,
    private val connectivityManager: ConnectivityManager,
    popupFactory: PopupFactory,
) : AbstractErrorListenerUseCase(popupFactory) {

    private val LOG_TAG = CreateOcsCastErrorListenerUseCase::class.java.name

    /**
     * Each call returns a new listener that captures these arguments, so both scopes must stay
     * active for as long as the listener can be called; the dismiss listener defaults to null and
     * is passed unchanged to every popup.
     */
    fun execute(
        uiLiveDataHolder: UiLiveDataHolder,
        platforms: Platforms,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
        onPopupDismissListener: DialogInterface.OnDismissListener? = null
    ): CastErrorListener {
        return object : CastErrorListener {
            override fun onErrorToDisplayInDialog(uiErrorTitle: String, uiErrorMessage: String) {
                logger.e(LOG_TAG,"_CAST_ onErrorToDisplay::calling popup generator : message = $uiErrorMessage")
                sendPopupGenerator(uiLiveDataHolder, uiErrorTitle, uiErrorMessage, onPopupDismissListener)
            }
            override fun onPlayApiError(
                contentCategory: ContentCategory,
                contentId: String,
                offlinePlaylist: List<OcsPlayerContent>,
                playApiOutputError: Output.Error
            ) {
                logger.e(LOG_TAG,"_CAST_ onPlayApiError :: $playApiOutputError")
                mainCoroutineScope.launch {
                    // Connectivity is checked when the coroutine runs, not when the error arrives;
                    // with no network, the error factory and the tracking event are both skipped.
                    if (!connectivityManager.isConnected) {
                        val clientTitle = context.getString(R.string.error_no_network_title)
                        val clientMessage = context.getString(R.string.error_no_network_message)
                        logger.e(
                            LOG_TAG,
                            "_CAST_ onPlayApiError::calling popup generator : message = $clientMessage"
                        )
                        sendPopupGenerator(uiLiveDataHolder, clientTitle, clientMessage, onPopupDismissListener)
                    } else {
                            // The error is resolved on the IO scope, then shown on the main scope
                            val ocsError = ioCoroutineScope.async {
                                // Resource default title and message strings are given to the
                                // factory along with the raw error code, response and exception;
                                // the resulting clientTitle and clientMessage feed the popup
                                // below.
                                ocsErrorFactory.getOcsError(
                                    platforms,
                                    OcsErrorFactory.ErrorOrigin.API_PLAY,
                                    playApiOutputError.errorCode,
                                    playApiOutputError.errorResponse,
                                    playApiOutputError.exception,
                                    context.getString(R.string.default_error_title),
                                    context.getString(R.string.default_error_message)
                                )
                            }.await()
                            // The tracking event pairs the resolved error with the content id, is
                            // set before the popup, and is sent only for failures that happen
                            // while connected.
                            uiLiveDataHolder.trackErrorEventLiveData.setValue(
                                UiLiveDataHolder.ErrorTrackingParameters(ocsError, contentId)
                            )
                            logger.e(
                                LOG_TAG,
                                "_CAST_ onPlayApiError::calling popup generator : message = ${ocsError.clientMessage}"
                            )
                            sendPopupGenerator(
                                uiLiveDataHolder,
                                ocsError.clientTitle,
                                ocsError.clientMessage,
                                onPopupDismissListener
                            )
                    }
                }
            }
        }
    }
}
