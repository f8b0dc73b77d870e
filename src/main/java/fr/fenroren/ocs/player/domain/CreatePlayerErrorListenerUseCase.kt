/*
 * Builds a PlayerErrorListener whose callbacks turn player failures into an error popup that ends
 * the screen. Each callback logs the failure, then launches on mainCoroutineScope, where it awaits
 * an error built by OcsErrorFactory on ioCoroutineScope, posts it to trackErrorEventLiveData, and
 * passes its client title and message to the inherited sendPopupGenerator. Every popup's dismiss
 * listener sets finishActivityLiveData to true. The ExoPlayer error path checks connectivity first
 * and, when offline, shows a no-network popup without building or tracking an error. LiveData is
 * written only inside the coroutine launched on mainCoroutineScope, after the IO work has been
 * awaited.
 */
package fr.fenroren.ocs.player.domain

import android.content.Context
import android.content.DialogInterface

import com.google.android.exoplayer2.ExoPlaybackException

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerInitError
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.player.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * It is used to build the [PlayerErrorListener] implementation that shows error popups.
 */
class CreatePlayerErrorListenerUseCase(
    private val context: Context,
    private val logger: Logger,
    private val ocsErrorFactory: OcsErrorFactory,
    private val connectivityManager: ConnectivityManager,
    popupFactory: PopupFactory,
) : AbstractErrorListenerUseCase(popupFactory) {

    /**
     * Tag passed to every logger.e call made by the listeners below.
     */
    private val LOG_TAG = CreatePlayerErrorListenerUseCase::class.java.name
    /**
     * Create implementations of listener [PlayerErrorListener] to get callback in case of error
     * and need's to show popupError.
     */
    fun execute(
        uiLiveDataHolder: UiLiveDataHolder,
        platforms: Platforms,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope
    ): PlayerErrorListener {
        // The anonymous listener captures the holder, platforms and both scopes, so each execute
        // call yields a separate listener bound to those values.
        return object : PlayerErrorListener {

            override fun onDeviceTvOutputError() {
                logger.e(LOG_TAG, "onDeviceTvOutputError")
                mainCoroutineScope.launch {
                    // async on the IO scope followed by await suspends the main-scope coroutine
                    // until the factory returns, so the factory call runs in ioCoroutineScope
                    // while the LiveData writes that follow stay on the launching scope.
                    val error = ioCoroutineScope.async {
                        ocsErrorFactory.getOcsError(
                            platforms,
                            OcsErrorFactory.PlayerErrorType.TV_OUTPUT,
                            context.getString(R.string.default_error_title),
                            context.getString(R.string.default_error_message)
                        )
                    }.await()
                    // The second tracking argument is the fixed string "undefined", the same in
                    // every callback of this listener.
                    uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(error, "undefined")
                    // The dismiss listener closes the loop: once the user dismisses the popup,
                    // finishActivityLiveData is set so observers can end the player screen.
                    sendPopupGenerator(
                        uiLiveDataHolder,
                        error.clientTitle,
                        error.clientMessage,
                        DialogInterface.OnDismissListener {
                            uiLiveDataHolder.finishActivityLiveData.value = true
                        }
                    )
                }
            }

            override fun onException(error: Exception) {
                logger.e(LOG_TAG, "onException", error)
                mainCoroutineScope.launch {
                    val errorToDisplay = ioCoroutineScope.async {
                        // Unlike the other callbacks, this uses getOcsGenericPlayerError and hands
                        // it the raw exception together with the same default title and message
                        // strings.
                        ocsErrorFactory.getOcsGenericPlayerError(
                            platforms,
                            error,
                            context.getString(R.string.default_error_title),
                            context.getString(R.string.default_error_message),
                        )
                    }.await()
                    uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(errorToDisplay, "undefined")
                    sendPopupGenerator(
                        uiLiveDataHolder,
                        errorToDisplay.clientTitle,
                        errorToDisplay.clientMessage,
                        DialogInterface.OnDismissListener {
                            uiLiveDataHolder.finishActivityLiveData.value = true
                        }
                    )
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                logger.e(LOG_TAG, "onPlayerError", error)
                mainCoroutineScope.launch {
                    // Connectivity is checked before any factory work, so an offline failure never
                    // reaches OcsErrorFactory and no tracking event is posted; only the no-network
                    // popup is shown.
                    if (!connectivityManager.isConnected) {
                        val message =
                            context.getString(R.string.error_no_network_message)
                        sendPopupGenerator(
                            uiLiveDataHolder,
                            context.getString(R.string.error_no_network_title),
                            message,
                            DialogInterface.OnDismissListener {
                                uiLiveDataHolder.finishActivityLiveData.value = true
                            }
                        )
                    } else {
                        // When connected, the ExoPlaybackException itself is passed to
                        // getOcsError, the same method used for the TV output case but with the
                        // exception instead of a PlayerErrorType.
                        val errorToDisplay = ioCoroutineScope.async {
                            ocsErrorFactory.getOcsError(
                                platforms,
                                error,
                                context.getString(R.string.default_error_title),
                                context.getString(R.string.default_error_message)
                            )
                        }.await()
                        // Tracking is posted before the popup is requested, matching the order in
                        // the other callbacks.
                        uiLiveDataHolder.trackErrorEventLiveData.value =
                            UiLiveDataHolder.ErrorTrackingParameters(errorToDisplay, "undefined")
                        sendPopupGenerator(
                            uiLiveDataHolder,
                            errorToDisplay.clientTitle,
                            errorToDisplay.clientMessage,
                            DialogInterface.OnDismissListener {
                                uiLiveDataHolder.finishActivityLiveData.value = true
                            }
                        )
                    }
                }
            }

            override fun onPlayerInitError(playerInitError: PlayerInitError) {
                logger.e(LOG_TAG, "onPlayerInitError :: $playerInitError")
                mainCoroutineScope.launch {
                    val errorToDisplay = ioCoroutineScope.async {
                        // The PlayerInitError is passed to getOcsError as is; the resulting title
                        // and message come from the factory, not from this class.
                        ocsErrorFactory.getOcsError(
                            platforms,
                            playerInitError,
                            context.getString(R.string.default_error_title),
                            context.getString(R.string.default_error_message)
                        )
                    }.await()
                    uiLiveDataHolder.trackErrorEventLiveData.value =
                        UiLiveDataHolder.ErrorTrackingParameters(errorToDisplay, "undefined")
                    sendPopupGenerator(
                        uiLiveDataHolder,
                        errorToDisplay.clientTitle,
                        errorToDisplay.clientMessage,
                        DialogInterface.OnDismissListener {
                            uiLiveDataHolder.finishActivityLiveData.value = true
                        }
                    )
                }

            }
        }
    }
}
