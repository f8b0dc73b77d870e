/*
 * Builds a DownloadErrorListener that turns download failures into user-facing popups. Each
 * callback launches on mainCoroutineScope and first checks connectivity, showing a no-network
 * popup if offline. Otherwise it logs the failure and resolves an OcsError on ioCoroutineScope,
 * with localized default texts as fallback. It then writes a tracking event to
 * trackErrorEventLiveData and posts a popup whose dismissal sets hideLoadingLiveData and forwards
 * to the caller's listener. All UI state flows through the shared UiLiveDataHolder.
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
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.player.R

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CreateDownloadErrorListenerUseCase(private val context: Context,
                                         private val ocsErrorFactory : OcsErrorFactory,
                                         private val connectivityManager: ConnectivityManager,
                                         private val logger: Logger,
                                         popupFactory: PopupFactory): AbstractErrorListenerUseCase(popupFactory) {

    /**
     * The fully qualified class name, used as the tag for every logger.e call below.
     */
    private val LOG_TAG = CreateDownloadErrorListenerUseCase::class.java.name

    /**
     * Registers nothing itself; the caller must attach the returned listener. mainCoroutineScope
     * is used for LiveData writes, and ioCoroutineScope for the error lookup.
     */
    fun execute(uiLiveDataHolder: UiLiveDataHolder,
                ioCoroutineScope: CoroutineScope,
                mainCoroutineScope: CoroutineScope,
                onPopupDismissListener: DialogInterface.OnDismissListener
    ) : DownloadErrorListener {
        return object: DownloadErrorListener {
            override fun onDownloadError(downloadErrorType: DownloadErrorType) {
                // Runs on the main scope so that the LiveData assignments below are made from the
                // coroutine that launched them, not from the callback's thread.
                mainCoroutineScope.launch {
                    //No network
                    if (!connectivityManager.isConnected) {
                        // No dismiss listener is passed here, so on the offline path loading is
                        // not hidden and onPopupDismissListener is never called.
                        sendPopupGenerator(
                            uiLiveDataHolder,
                            context.getString(R.string.error_no_network_title),
                            context.getString(R.string.error_no_network_message)
                        )
                        return@launch
                    }
                    //OcsError
                    logger.e(LOG_TAG, "onDownloadError: $downloadErrorType")
                    // async plus await suspends the main coroutine without blocking it while the
                    // error is resolved. If getOcsError throws, await rethrows and neither
                    // tracking nor the popup happens.
                    val ocsError = ioCoroutineScope.async {
                        val defaultErrorTitle = context.getString(R.string.default_error_title)
                        val defaultErrorMessage =
                            context.getString(R.string.default_error_message)
                        ocsErrorFactory.getOcsError(Platforms.ANDROID_PHONE,
                            downloadErrorType,
                            defaultErrorTitle,
                            defaultErrorMessage)
                    }.await()
                    // Tracking is emitted before the popup is posted, so it is recorded even if
                    // the popup is never shown or dismissed.
                    uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(ocsError,
                            "undefined")
                    sendPopupGenerator(
                        uiLiveDataHolder,
                        ocsError.clientTitle,
                        ocsError.clientMessage,
                        object: DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                // Loading is hidden first, so the caller's listener runs with the
                                // loading state already cleared.
                                uiLiveDataHolder.hideLoadingLiveData.value = true
                                onPopupDismissListener.onDismiss(dialog)
                            }
                        }
                    )
                }
            }

            /**
             * Mirrors onDownloadError, but the error is derived from the IOException instead of a
             * DownloadErrorType.
             */
            override fun onDownloadPreparedError(ioException: IOException) {
                mainCoroutineScope.launch {
                    //No network
                    if (!connectivityManager.isConnected) {
                        sendPopupGenerator(
                            uiLiveDataHolder,
                            context.getString(R.string.error_no_network_title),
                            context.getString(R.string.error_no_network_message)
                        )
                        return@launch
                    } else if (ioException == null) {
                        // This branch uses only the default texts. Its dismissal hides loading but
                        // does not forward to onPopupDismissListener, and nothing is logged or
                        // tracked.
                        sendPopupGenerator(
                            uiLiveDataHolder,
                            context.getString(R.string.default_error_title),
                            context.getString(R.string.default_error_message),
                            object: DialogInterface.OnDismissListener {
                                override fun onDismiss(dialog: DialogInterface?) {
                                    uiLiveDataHolder.hideLoadingLiveData.value = true
                                }
                            }
                        )
                        return@launch
                    }
                    //OcsError
                    logger.e(LOG_TAG, "onDownloadPreparedError", ioException)
                    // getOcsGenericPlayerError receives the exception itself, with the same
                    // localized defaults as the fallback title and message.
                    val ocsError = ioCoroutineScope.async {
                        val defaultErrorTitle = context.getString(R.string.default_error_title)
                        val defaultErrorMessage =
                            context.getString(R.string.default_error_message)
                        ocsErrorFactory.getOcsGenericPlayerError(Platforms.ANDROID_PHONE,
                            ioException,
                            defaultErrorTitle,
                            defaultErrorMessage)
                    }.await()
                    // This uses the same tracking label as onDownloadError, so both error paths
                    // report identically apart from the OcsError contents.
                    uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(ocsError,
                            "undefined")
                    // As in onDownloadError, dismissing hides loading and then notifies
                    // onPopupDismissListener.
                    sendPopupGenerator(
                        uiLiveDataHolder,
                        ocsError.clientTitle,
                        ocsError.clientMessage,
                        object: DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                uiLiveDataHolder.hideLoadingLiveData.value = true
                                onPopupDismissListener.onDismiss(dialog)
                            }
                        }
                    )
                }
            }
        }
    }
}
