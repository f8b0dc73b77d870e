/*
 * Turns player failures into error popups and error-tracking events. execute returns an
 * OcsErrorListener whose three callbacks each log the failure and then launch a coroutine on the
 * main scope. Where an OcsError must be built or a message fetched, that work runs through async
 * on the io scope and is awaited, so the coroutine suspends rather than blocks. The results are
 * then written to the LiveData fields of the given UiLiveDataHolder. The PLAY API callback chooses
 * between a no-network popup, three device-specific popups and a generic popup.
 */
package fr.fenroren.ocs.player.domain

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import com.google.gson.Gson

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import fr.fenroren.ocs.player.R

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * Implements OcsErrorListener functions
 */
class CreateOcsErrorListenerUseCase(private val context: Context,
                                   private val logger: Logger,
                                   private val ocsErrorFactory: OcsErrorFactory,
                                   private val connectivityManager: ConnectivityManager,
                                   popupFactory: PopupFactory,
                                   private val apiPlayErrorDtoParser: ApiPlayErrorDtoParser,
                                   private val getMessageUseCase: GetMessageUseCase) : AbstractErrorListenerUseCase(popupFactory) {

    /**
     * Tag passed to every logger.e call in the listener, so all its log lines share the class
     * name.
     */
    private val LOG_TAG = CreateOcsErrorListenerUseCase::class.java.name

    /**
     * Creates an OcsErrorListener that turns player errors into error popups
     * @param uiLiveDataHolder the LiveData holder receiving popups and tracking events, mandatory
     * @param platforms the current platforms, mandatory
     * @param ioCoroutineScope used for internal workload not needing to interact with the main thread, mandatory
     * @param mainCoroutineScope used for interacting with the main thread, mandatory
     * @param onPopupDismissListener callback used when the popup get dismissed, optional
     * @param retryDownloadListener callback used to retry download
     */
    fun execute(
            uiLiveDataHolder: UiLiveDataHolder,
            platforms: Platforms,
            ioCoroutineScope: CoroutineScope,
            mainCoroutineScope: CoroutineScope,
            onPopupDismissListener: DialogInterface.OnDismissListener? = null,
            retryDownloadListener: PopupFactory.RetryDownloadListener? = null
    ) = object : OcsErrorListener {
        /**
         * Invoked when the check streaming API fails
         */
        override fun onCheckStreamingError(errorCode: Int, exception: Exception?) {
            logger.e(LOG_TAG, "onCheckStreamingError", exception)
            // Builds the OcsError off the main scope and awaits it before touching
            // uiLiveDataHolder. The tracking event and popup are therefore always written from
            // inside the main-scope coroutine, and the tracking event is written first.
            mainCoroutineScope.launch {
                val ocsError = ioCoroutineScope.async {
                    // The streaming check has no response body to hand over, so errorResponse is
                    // empty. The factory then only has the code, the optional exception and the
                    // localized default title and message to work with.
                    ocsErrorFactory.getOcsError(
                            platforms = platforms,
                            errorOrigin = OcsErrorFactory.ErrorOrigin.API_STRMCTRL,
                            errorCode = errorCode,
                            errorResponse = "",
                            exception = exception,
                            defaultTitle = context.getString(R.string.default_error_title),
                            defaultMessage = context.getString(R.string.default_error_message)
                    )
                }.await()
                // No content is known in this callback, so the tracking event uses the literal
                // content id "undefined".
                uiLiveDataHolder.trackErrorEventLiveData.value = UiLiveDataHolder.ErrorTrackingParameters(ocsError, "undefined")
                sendPopupGenerator(uiLiveDataHolder, ocsError.clientTitle, ocsError.clientMessage, onPopupDismissListener)
            }
        }

        /**
         * Invoked when download event fails
         */
        override fun onDownloadError(reason: DownloadErrorType) {
            // The reason only reaches the log; the popup below does not vary with it.
            logger.e(LOG_TAG, "onDownloadError :: $reason")

            // Every download failure gets the same default title and message, and no OcsError or
            // tracking event is produced.
            mainCoroutineScope.launch {
                val title = context.getString(R.string.default_error_title)
                val message = context.getString(R.string.default_error_message)
                sendPopupGenerator(uiLiveDataHolder, title, message, onPopupDismissListener)
            }
        }

        /**
         * Invoked when an error occurs with the PLAY API
         * @param contentCategory the category of the content about to be reading
         * @param ocsPlayerContent the content about to be reading
         * @param offlinePlaylist the current playlist associated
         * @param playApiOutputError if play api failed
         */
        override fun onPlayApiError(
                contentCategory: ContentCategory,
                ocsPlayerContent: OcsPlayerContent,
                offlinePlaylist: List<OcsPlayerContent>,
                playApiOutputError: Output.Error) {
            logger.e(LOG_TAG, "onPlayApiError :: $playApiOutputError")
            mainCoroutineScope.launch {
                // The connectivity check comes first. When offline, the no-network popup is sent
                // and the coroutine returns early, so no OcsError is built, nothing is parsed and
                // no tracking event is written.
                if (!connectivityManager.isConnected) {
                    val title = context.getString(R.string.error_no_network_title)
                    val message = context.getString(R.string.error_no_network_message)
                    sendPopupGenerator(uiLiveDataHolder, title, message, onPopupDismissListener)
                    return@launch
                }

                // Unlike the streaming case, all three fields of the Output.Error are forwarded,
                // so the factory can derive the error name from the server response.
                val ocsError = ioCoroutineScope.async {
                    ocsErrorFactory.getOcsError(
                            platforms = platforms,
                            errorOrigin = OcsErrorFactory.ErrorOrigin.API_PLAY,
                            errorCode = playApiOutputError.errorCode,
                            errorResponse = playApiOutputError.errorResponse,
                            exception = playApiOutputError.exception,
                            defaultTitle = context.getString(R.string.default_error_title),
                            defaultMessage = context.getString(R.string.default_error_message)
                    )
                }.await()

                // Parsing runs for every online failure, even though only the three device
                // branches below read the result. Each parse gets a fresh Gson instance.
                val apiPlayErrorDto = apiPlayErrorDtoParser.parse(playApiOutputError.errorResponse, Gson())
                // A null contentId falls back to "undefined". For example, a content whose
                // contentId is null is tracked as "undefined" with the OcsError just built.
                uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(ocsError, ocsPlayerContent.contentId
                                ?: "undefined")

                // The error name is compared with the string values of the specific names, in this
                // order. Exactly one popup is produced per call, and any name not matched falls
                // through to the generic popup.
                if (ocsError.errorName == OcsError.SpecificErrorNames.ERROR_CANT_ACCESS_RIGHT.value) {
                    // The description text is fetched on the io scope under its message key. The
                    // localized max-devices string is passed as the last argument.
                    val descriptionMessage = ioCoroutineScope.async {
                        getMessageUseCase.execute(MessageKey.PLAYER_DEVICE_MAX_NUMBER_REACHED,
                                "",
                                context.getString(R.string.popup_device_max_reached_description)
                        )
                    }.await()

                    // The generator defers popup creation until an Activity calls generate. It
                    // captures the awaited message body, the parsed device list and the dismiss
                    // listener.
                    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
                        override fun generate(activity: Activity): Popup {
                            return popupFactory.createPopupMaxDeviceReached(activity,
                                    descriptionMessage.body,
                                    apiPlayErrorDto.body.devices,
                                    onPopupDismissListener)
                        }
                    }
                } else if (ocsError.errorName == OcsError.SpecificErrorNames.ERROR_UNKNOWN_DEVICE.value) {
                    // Same pattern as the max-devices branch, but with the empty-device-name
                    // message key and its localized string.
                    val errorMessage = ioCoroutineScope.async {
                        getMessageUseCase.execute(MessageKey.PLAYER_ERROR_EMPTY_DEVICE_NAME,
                                "",
                                context.getString(R.string.popup_device_error_empty_name)
                        )
                    }.await()

                    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
                        override fun generate(activity: Activity): Popup {
                            // This popup also receives the content, its category, the offline
                            // playlist and the retry listener, so it can act on the content that
                            // failed.
                            return popupFactory.createPopupUnknownDevice(activity,
                                    errorMessage.body,
                                    apiPlayErrorDto.body.devices,
                                    contentCategory,
                                    ocsPlayerContent,
                                    offlinePlaylist,
                                    onPopupDismissListener,
                                    retryDownloadListener)
                        }
                    }
                } else if (ocsError.errorName == OcsError.SpecificErrorNames.ERROR_SHOULD_REPLACE.value) {
                    // The replace-device popup needs no extra message, so this branch does not
                    // suspend before publishing the generator.
                    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
                        override fun generate(activity: Activity): Popup {
                            return popupFactory.createPopupReplaceDevice(activity,
                                    apiPlayErrorDto.body.devices,
                                    contentCategory,
                                    ocsPlayerContent,
                                    offlinePlaylist,
                                    onPopupDismissListener,
                                    retryDownloadListener)
                        }
                    }
                } else {
                    // Any other error name shows the client title and message carried by the
                    // OcsError, through the same helper used by the other two callbacks.
                    sendPopupGenerator(uiLiveDataHolder, ocsError.clientTitle, ocsError.clientMessage, onPopupDismissListener)
                }
            }
        }
    }
}
