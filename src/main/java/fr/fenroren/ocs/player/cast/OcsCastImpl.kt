/*
 * Drives media casting through two stacks behind the single OcsCast interface: the Google Cast
 * framework, whose sessions CastContext opens, and the Orange cast library, which this class
 * connects itself when a route in its category is selected. init registers a MediaRouter callback
 * on a selector covering both categories. Google sessions then arrive through the session manager
 * listener, while Orange routes go connectOrangeCast, then onConnected, then launchApplication,
 * then the receiver-started callback that creates the RemoteMediaPlayer. castType is derived from
 * the session, client and device fields on every read, preferring Google, and each public command
 * switches on it. State changes reach the one OcsCastListener through the dispatch helpers, and
 * playbackLocation becomes REMOTE only after a Google session connects or the Orange receiver app
 * has started.
 */
package fr.fenroren.ocs.player.cast

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.GoogleApiAvailability
import com.orange.labs.cast.ApplicationMetadata
import com.orange.labs.cast.Cast.CastApi
import com.orange.labs.cast.CastDevice
import com.orange.labs.cast.OrangeRouteHelper
import com.orange.labs.cast.RemoteMediaPlayer
import com.orange.labs.cast.common.oms.api.OrangeApiClient
import com.orange.labs.cast.common.oms.api.PendingResult
import com.orange.labs.cast.common.oms.api.ResultCallback
import com.orange.labs.cast.common.oms.api.Status
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.player.cast.OcsCast.Companion.ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.models.CastTrack
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData
import fr.fenroren.ocs.player.ui.CastFullScreenControllerActivity
import fr.fenroren.ocs.player.ui.dialogs.OcsMediaRouteDialogFactory
import java.io.IOException
import kotlin.math.max

/**
 * Construction registers activity lifecycle callbacks through context.applicationContext cast to
 * Application, so the context must be backed by one. init must run before routes are discovered or
 * Google sessions are tracked. Most queries catch and log exceptions, and fall back to a fixed
 * message string, zero, false or null when no device is connected.
 */
class OcsCastImpl(
    private val context: Context,
    private val castConverter: CastConverter,
    private val logger: Logger,
) : OcsCast {
    private val LOG_TAG = OcsCastImpl::class.java.name

    private val ORANGE_API_VERBOSE = true
    /**
     * Half-width of the window around the current position in which seekTo sends nothing. With
     * 3000 ms and a position of 60000, any target from 57000 to 63000 is skipped.
     */
    private val SEEK_MINIMAL_DIFFERENCE_MS = 3000L
    /**
     * Extras key under which an Orange route carries its parcelable CastDevice; connectOrangeCast
     * reads the device only when this key is present.
     */
    private val ORANGE_DEVICE_BUNDLE_KEY = "com.orange.labs.cast.EXTRA_CAST_DEVICE"
    /**
     * Compared with the trimmed manufacturer name in orangeRomId; a match yields
     * ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN, which stops both receiver launch and playback.
     */
    private val ORANGE_CAST_KEY_V1_NAME = "Cavium"
    /**
     * A manufacturer name equal to this maps to the 2.0 ROM id string; any name matching neither
     * constant falls back to the 1.0 string.
     */
    private val ORANGE_CAST_KEY_V2_NAME = "Innopia"
    /**
     * Application id passed to CastApi.launchApplication once the Orange client is connected.
     */
    private val ORANGE_CAST_RECEIVER_APP_ID = "YOUR_ORANGE_CAST_RECEIVER_APP_ID"

    /**
     * Holds both control categories, so discovery, the toolbar item and the standalone button list
     * Google Cast and Orange routes together. mediaRouterCallback separates them again with
     * single-category selectors.
     */
    private val mediaRouteSelector: MediaRouteSelector =
        MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForRemotePlayback())
            .addControlCategory("com.orange.labs.cast.CATEGORY_CAST")
            .build()
    /**
     * Read by init to decide whether to run its registration block; init clears it only in its
     * Play Services branch.
     */
    private var firstInit: Boolean = true

    // The global media router holds each router, with its callbacks, only weakly
    private var mediaRouter: MediaRouter? = null
    /**
     * Set to REMOTE when a Google session connects or the Orange receiver app starts. Set back to
     * LOCAL on Google disconnection and in the Orange stop callback. Each change is pushed to the
     * listener and returned by getPlaybackLocation.
     */
    private var playbackLocation: PlaybackLocation = PlaybackLocation.LOCAL

    /**
     * Set by onGoogleCastConnected and cleared by onGoogleCastDisconnected. A non-null session
     * whose castDevice is null does not count as connected.
     */
    private var googleCastSession: CastSession? = null
    /**
     * Read from the selected route's extras and nulled in the receiver stop callback. Source of
     * the Orange device id, version, model name and manufacturer name.
     */
    private var connectedOrangeCastDevice: CastDevice? = null
    /**
     * A new client is built on each Orange route selection. Its isConnected flag decides
     * isOrangeCastConnected, and so whether castType is ORANGE.
     */
    private var orangeApiClient: OrangeApiClient? = null
    /**
     * Created only after a successful receiver launch. Commands sent between client connection and
     * app start find it null and only log.
     */
    private var orangeRemoteMediaPlayer: RemoteMediaPlayer? = null

    /**
     * Set by init while firstInit is true; every dispatch helper forwards to it and does nothing
     * while it is null.
     */
    private var ocsCastListener: OcsCastListener? = null

    /**
     * The listener call is wrapped so an IllegalStateException thrown while the app is in the
     * background does not propagate into the cast or router callbacks that call this; other
     * exception types still propagate.
     */
    private fun dispatchCastState(newState: Int) {
        logger.d(LOG_TAG, "_CAST_ dispatchCastState:: $newState")
        try {
            ocsCastListener?.onCastStateChanged(newState)
        } catch (ex: IllegalStateException) {
            logger.e(LOG_TAG, "dispatchCastStateToListeners encountered an exception: App must be in background... $ex")
        }
    }

    /**
     * Private overload taking an already computed state; the public no-argument
     * dispatchPlaybackState derives the state from the remote player and then calls this.
     */
    private fun dispatchPlaybackState(playbackState: PlaybackState) {
        logger.d(LOG_TAG, "_CAST_ dispatchPlaybackState:: $playbackState")
        ocsCastListener?.onPlayBackStateChanged(playbackState)
    }

    private fun dispatchPlayBackLocation() {
        logger.d(LOG_TAG, "_CAST_ dispatchPlayBackLocationToListeners:: $playbackLocation")
        ocsCastListener?.onPlayBackLocationChanged(playbackLocation)
    }

    /**
     * Reads volumeAsPercent at call time, so the percentage comes from whichever stack castType
     * selects at that moment.
     */
    private fun dispatchVolumeChanged() {
        ocsCastListener?.onVolumeChanged(volumeAsPercent)
    }

    private fun dispatchError(errorMessage: String) {
        logger.d(LOG_TAG, "_CAST_ dispatchErrorToListeners:: $errorMessage")
        ocsCastListener?.onError(errorMessage)
    }

    /**
     * Forwards every Google CastState change unchanged; Orange connection progress is dispatched
     * elsewhere with the same CastState constants, so the listener sees one vocabulary.
     */
    private val googleCastStateListener: CastStateListener = CastStateListener { state ->
        dispatchCastState(state)
    }

    /**
     * Registers on CastContext's shared instance. Cast-state changes go straight to the listener,
     * while session events go to googleSessionManagerListener, which maintains googleCastSession.
     * Called from init only when Play Services is available.
     */
    private fun setGoogleCastListeners() {
        val castContext: CastContext? = CastContext.getSharedInstance(context)
        castContext?.addCastStateListener(googleCastStateListener)
        castContext?.sessionManager?.addSessionManagerListener(
            googleSessionManagerListener, CastSession::class.java
        )
    }

    /**
     * Attached to each connected Google session so that device volume changes reach the listener
     * as a percentage.
     */
    private val googleCastListener: Cast.Listener =
        object : Cast.Listener() {
            override fun onVolumeChanged() {
                dispatchVolumeChanged()
            }
        }

    /**
     * Registered on the session's RemoteMediaClient. Each status update recomputes the playback
     * state through the public dispatchPlaybackState, which routes by castType.
     */
    private var googleMediaClientListener =
        object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                logger.d(LOG_TAG, "_CAST_ googleMediaClientListener::onStatusUpdated")
                dispatchPlaybackState()
            }
        }

    /**
     * Used for both started and resumed sessions. The session is stored and the location set to
     * REMOTE before the listener is told, so a listener reading getPlaybackLocation during the
     * callback already gets REMOTE. Exceptions are logged and keep whatever was assigned before
     * them.
     */
    private fun onGoogleCastConnected(session: CastSession?) {
        try {
            logger.d(LOG_TAG, "_CAST_ onGoogleCastConnected")
            googleCastSession = session
            googleCastSession?.addCastListener(googleCastListener)
            playbackLocation = PlaybackLocation.REMOTE
            googleCastSession?.remoteMediaClient?.registerCallback(googleMediaClientListener)
            dispatchPlayBackLocation()
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message.orEmpty(), e)
        }
    }

    /**
     * Both callbacks are removed from the old session before the reference is dropped, because
     * once googleCastSession is null they can no longer be reached for removal. The location then
     * returns to LOCAL and is dispatched.
     */
    private fun onGoogleCastDisconnected() {
        try {
            logger.d(LOG_TAG, "_CAST_ onGoogleCastDisconnected -> dispatching remote playbacklocation to castManagerListener")
            playbackLocation = PlaybackLocation.LOCAL
            googleCastSession?.remoteMediaClient?.unregisterCallback(googleMediaClientListener)
            googleCastSession?.removeCastListener(googleCastListener)
            googleCastSession = null
            dispatchPlayBackLocation()
        } catch (e: Exception) {
            logger.e(LOG_TAG, "_CAST_ onGoogleCastDisconnected:: " + e.message + " , " + e)
        }
    }

    /**
     * Maps the session lifecycle to two outcomes: started or resumed connects, while a failed
     * start or an end disconnects. Starting, ending, resuming, a failed resume and suspension
     * change no state.
     */
    private val googleSessionManagerListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {
            override fun onSessionStarting(session: CastSession) {}
            override fun onSessionStarted(
                session: CastSession,
                sessionId: String,
            ) {
                logger.d(LOG_TAG, "_CAST_ googleSessionManagerListener::onSessionStarted")
                onGoogleCastConnected(session)
            }

            override fun onSessionStartFailed(
                session: CastSession,
                error: Int,
            ) {
                logger.d(LOG_TAG, "_CAST_ googleSessionManagerListener::onSessionStartFailed")
                onGoogleCastDisconnected()
            }

            override fun onSessionEnding(session: CastSession) {
            }

            override fun onSessionEnded(
                session: CastSession,
                error: Int,
            ) {
                logger.d(LOG_TAG, "_CAST_ googleSessionManagerListener::onSessionEnded")
                onGoogleCastDisconnected()
            }

            override fun onSessionResuming(
                session: CastSession,
                sessionId: String,
            ) {
            }

            override fun onSessionResumed(
                session: CastSession,
                wasSuspended: Boolean,
            ) {
                logger.d(LOG_TAG, "_CAST_ googleSessionManagerListener::onSessionResumed")
                onGoogleCastConnected(session)
            }

            override fun onSessionResumeFailed(
                session: CastSession,
                error: Int,
            ) {
                logger.d(LOG_TAG, "_CAST_ googleSessionManagerListener::onSessionResumeFailed")
            }

            override fun onSessionSuspended(
                session: CastSession,
                reason: Int,
            ) {
            }
        }

    /**
     * Starts the asynchronous Orange connection. The device from the route extras and the
     * receiver-app listener go into CastOptions, the client gets the connection callbacks, and
     * connect() returns at once. Success continues in orangeConnectionCallback.onConnected and
     * failure in orangeConnectionFailedListener. Without the device key nothing is built, and no
     * cast state follows the CONNECTING already sent by onRouteSelected.
     */
    private fun connectOrangeCast(routeBundle: Bundle) {
        logger.d(LOG_TAG, "_CAST_ connectOrangeCast")

        if (routeBundle.containsKey(ORANGE_DEVICE_BUNDLE_KEY)) {
            // Retrieve Orange cast device from bundle
            connectedOrangeCastDevice = routeBundle.getParcelable(ORANGE_DEVICE_BUNDLE_KEY)

            val options =
                com.orange.labs.cast.Cast.CastOptions.builder(connectedOrangeCastDevice, orangeCastReceiverApplicationListener)
                    .setVerboseLoggingEnabled(ORANGE_API_VERBOSE)
                    .build()

            orangeApiClient =
                OrangeApiClient
                    .Builder(context)
                    .addApi(com.orange.labs.cast.Cast.API, options)
                    .addConnectionCallbacks(orangeConnectionCallback)
                    .addOnConnectionFailedListener(orangeConnectionFailedListener)
                    .build()

            // orangeApiClient is assigned before connecting, so the connection callbacks and
            // onOrangeCastConnected can read it.
            orangeApiClient?.connect()
        } else {
            logger.e(LOG_TAG, "_CAST_ connectOrangeCast:: could not retrieve selected cast device!")
        }
    }

    /**
     * Receiver-app events from the Orange library. Only volume changes reach the listener; the
     * other events are only logged.
     */
    private val orangeCastReceiverApplicationListener: com.orange.labs.cast.Cast.Listener =
        object : com.orange.labs.cast.Cast.Listener() {
            override fun onApplicationDisconnected(statusCode: Int) {
                logger.d(
                    LOG_TAG,
                    "_CAST_ orangeCastListener::onApplicationDisconnected::statusCode = $statusCode-> dispatch disconnected state to listeners",
                )
            }

            override fun onApplicationStatusChanged() {
                // Falls back to a fixed message when the client is null, so the status log line is
                // still written.
                val appStatus: String =
                    orangeApiClient?.let { CastApi.getApplicationStatus(it) }
                        ?: "could not retrieve app status"
                logger.d(LOG_TAG, "_CAST_ orangeCastListener::onApplicationStatusChanged::appStatus = $appStatus")
            }

            override fun onVolumeChanged() {
                logger.d(LOG_TAG, "_CAST_ orangeCastListener::onVolumeChanged")
                dispatchVolumeChanged()
            }

            override fun onActiveInputStateChanged(activeInputState: Int) {
                logger.d(LOG_TAG, "_CAST_ onActiveInputStateChanged: $activeInputState")
            }

            override fun onApplicationMetadataChanged(applicationMetadata: ApplicationMetadata) {
                logger.d(LOG_TAG, "_CAST_ onApplicationMetadataChanged: $applicationMetadata")
            }

            override fun onStandbyStateChanged(standbyState: Int) {
                logger.d(LOG_TAG, "_CAST_ onStandbyStateChanged: $standbyState")
            }
        }

    /**
     * A failed Orange connection attempt reports NOT_CONNECTED, which closes the CONNECTING state
     * sent when the route was selected.
     */
    private val orangeConnectionFailedListener =
        OrangeApiClient.OnConnectionFailedListener {
            logger.e(LOG_TAG, "_CAST_ orangeConnectionFailedListener::onConnectionFailed:: $it")
            dispatchCastState(CastState.NOT_CONNECTED)
        }

    /**
     * onConnected reports CONNECTED and then launches the receiver app without forcing a restart.
     * Suspension only logs the player state and changes nothing.
     */
    private val orangeConnectionCallback: OrangeApiClient.ConnectionCallbacks =
        object : OrangeApiClient.ConnectionCallbacks {
            override fun onConnected(hint: Bundle?) {
                logger.d(LOG_TAG, "_CAST_ orangeConnectionCallback::onConnected")
                dispatchCastState(CastState.CONNECTED)
                onOrangeCastConnected(false)
            }

            override fun onConnectionSuspended(reason: Int) {
                val playerState = orangeRemoteMediaPlayer?.mediaStatus?.playerState
                val idleReason = orangeRemoteMediaPlayer?.mediaStatus?.idleReason
                logger.d(LOG_TAG, "_CAST_ onConnectionSuspended:: playerState= $playerState | idleReason = $idleReason")
            }
        }

    /**
     * Runs once the Orange client is connected, so castType resolves to ORANGE unless a Google
     * session is also connected, and getCastDeviceRomId reads the manufacturer. A forbidden key
     * dispatches an error and nothing is launched. Otherwise the receiver app is launched
     * asynchronously and onOrangeCastReceiverAppStarted continues. The only caller passes false
     * for forceRestart.
     */
    private fun onOrangeCastConnected(forceRestart: Boolean) {
        logger.d(LOG_TAG, "_CAST_ onOrangeCastConnected:: isOrangeCastConnected = $isOrangeCastConnected")

        if (getCastDeviceRomId() == ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN) {
            logger.e(LOG_TAG, "_CAST_ onOrangeCastConnected:: $ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN => disconnecting...")
            dispatchError(ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN)
        } else {
            try {
                logger.d(LOG_TAG, "_CAST_ onOrangeCastConnected::launching orange receiver app with ID: $ORANGE_CAST_RECEIVER_APP_ID")
                val apiClient = orangeApiClient
                if (apiClient != null) {
                    CastApi
                        .launchApplication(apiClient, ORANGE_CAST_RECEIVER_APP_ID, forceRestart)
                        .setResultCallback(getOrangeApplicationLaunchResultCallback())
                } else {
                    logOrangeApiNullError("onOrangeCastConnected")
                }
            } catch (e: Exception) {
                logger.e(LOG_TAG, "_CAST_ onOrangeCastConnected::failed to launch receiver app: $e")
            }
        }
    }

    /**
     * Shared log for Orange commands that find no client. Through the elvis operator in the
     * command methods, it also runs when the player is missing.
     */
    private fun logOrangeApiNullError(whoCalled: String) {
        logger.e(LOG_TAG, "_CAST_ $whoCalled:: orangeApiClient should not be null at this point!")
    }

    /**
     * A new callback for each launch, routing the result to onOrangeCastReceiverAppStarted.
     */
    private fun getOrangeApplicationLaunchResultCallback() =
        ResultCallback<com.orange.labs.cast.Cast.ApplicationConnectionResult> { result ->
            onOrangeCastReceiverAppStarted(result)
        }

    /**
     * The launch counts as successful when the status succeeds or the result reports wasLaunched.
     * A new RemoteMediaPlayer is created, its status updates drive dispatchOrangePlayBackState,
     * and it is wired to the client's message channel before the location becomes REMOTE. On
     * failure nothing is stored, so castType can be ORANGE while the player stays null.
     */
    private fun onOrangeCastReceiverAppStarted(result: com.orange.labs.cast.Cast.ApplicationConnectionResult) {
        val status = result.status
        if (status.isSuccess || result.wasLaunched) {
            logger.d(
                LOG_TAG,
                "_CAST_ onOrangeCastReceiverAppStarted::SUCCESS -> dispatching remote playbacklocation to castManagerListener",
            )
            orangeRemoteMediaPlayer = RemoteMediaPlayer()

            orangeRemoteMediaPlayer?.setOnStatusUpdatedListener(
                object : RemoteMediaPlayer.OnStatusUpdatedListener {
                    override fun onStatusUpdated() {
                        logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer::OnStatusUpdated")
                        // Calls the Orange mapping directly rather than the castType router, so
                        // Orange updates are mapped even while a Google session would take
                        // castType.
                        dispatchOrangePlayBackState()
                    }
                },
            )

            orangeRemoteMediaPlayer?.setOnMetadataUpdatedListener(
                object : RemoteMediaPlayer.OnMetadataUpdatedListener {
                    override fun onMetadataUpdated() {
                        logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer::OnMetadataUpdated")
                    }
                },
            )

            // Has to come after the player is created, since the player and its namespace are what
            // get registered.
            plugMessageListenerToOrangeApi()
            playbackLocation = PlaybackLocation.REMOTE
            dispatchPlayBackLocation()
        } else {
            val errorCode = status.statusCode
            logger.e(
                LOG_TAG,
                "_CAST_ onOrangeCastReceiverAppStarted::FAILURE::$errorCode || ${result.status.statusMessage}",
            )
        }
    }

    /**
     * Registers the player as the receiver of messages on its own namespace, so messages the
     * receiver app sends there are handed to it. Without a client it returns quietly. I/O,
     * null-pointer and other failures are logged separately and leave the player unwired.
     */
    private fun plugMessageListenerToOrangeApi() {
        val apiClient = orangeApiClient ?: return
        try {
            CastApi.setMessageReceivedCallbacks(
                apiClient,
                orangeRemoteMediaPlayer?.namespace,
                orangeRemoteMediaPlayer,
            )
        } catch (e: IOException) {
            logger.e(LOG_TAG, "_CAST_ plugMessageListenerToOrangeApi::Exception while creating media channel ", e)
        } catch (e: NullPointerException) {
            logger.e(
                LOG_TAG,
                "_CAST_ plugMessageListenerToOrangeApi::Something wasn't reinitialized for reconnectChannels",
            )
        } catch (e: Exception) {
            logger.e(LOG_TAG, "_CAST_ plugMessageListenerToOrangeApi::Something wrong happened", e)
        }
    }

    /**
     * First step of Orange teardown: asks the receiver app to stop, and the rest happens in
     * onOrangeCastReceiverAppStopped. Without a client it only logs. If stopApplication throws,
     * the error is logged and the steps in the stop callback do not run.
     */
    private fun prepareOrangeCastDisconnection() {
        logger.d(LOG_TAG, "_CAST_ prepareOrangeCastDisconnection -> stopping orange remote receiver app")
        val apiClient = orangeApiClient
        if (apiClient != null) {
            try {
                CastApi.stopApplication(apiClient).setResultCallback(getOrangeApplicationStopCallback())
            } catch (exception: Exception) {
                logger.e(LOG_TAG, "_CAST_ prepareOrangeCastDisconnection:: could not stop orange receiver application -> $exception")
            }
        } else {
            logOrangeApiNullError("prepareOrangeCastDisconnection")
        }
    }

    /**
     * A new callback for each stop request, routing the status to onOrangeCastReceiverAppStopped.
     */
    private fun getOrangeApplicationStopCallback() =
        ResultCallback<Status> {
            onOrangeCastReceiverAppStopped(it)
        }

    /**
     * Teardown continues whatever the stop status. It clears the device and the player,
     * disconnects the client, then reports LOCAL and NOT_CONNECTED. After the disconnect,
     * isOrangeCastConnected turns false and castType falls to NOT_AVAILABLE unless a Google
     * session exists.
     */
    private fun onOrangeCastReceiverAppStopped(result: Status) {
        try {
            if (!result.status.isSuccess) {
                logger.e(LOG_TAG, "_CAST_ onOrangeCastReceiverAppStopped could not stop remote Orange receiver app -> continuing with disconnection")
            }
            logger.d(LOG_TAG, "_CAST_ onOrangeCastReceiverAppStopped -> disconnect orangeApiClient")
            connectedOrangeCastDevice = null
            orangeRemoteMediaPlayer = null
            orangeApiClient?.disconnect()
            playbackLocation = PlaybackLocation.LOCAL
            dispatchPlayBackLocation()
            dispatchCastState(CastState.NOT_CONNECTED)
        } catch (exception: Exception) {
        }
    }

    /**
     * Adds the Orange route provider and a discovery callback on the shared MediaRouter,
     * requesting active discovery. It adds the Google Cast listeners only when Play Services is
     * present. The listener argument is stored only while firstInit is true.
     */
    override fun init(ocsCastListener: OcsCastListener) {
        if (firstInit) {
            logger.d(LOG_TAG, "_CAST_ first init")
            this.ocsCastListener = ocsCastListener

            // The Orange cast library needs no Play Services: its provider and the route callback
            // are registered either way (once: a later call adds neither again).
            OrangeRouteHelper.addMediaRouteProvider(context)
            mediaRouter = MediaRouter.getInstance(context)
            mediaRouter!!
                .addCallback(
                    mediaRouteSelector,
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY,
                )
            if (isGooglePlayServicesAvailable()) {
                firstInit = false
                setGoogleCastListeners()
            } else {
                logger.e(LOG_TAG, "_CAST_ init::Google Play Services NOT available")
            }
        } else {
            logger.d(LOG_TAG, "_CAST_ already init")
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other result code counts as unavailable.
     */
    private fun isGooglePlayServicesAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
            com.google.android.gms.common.ConnectionResult.SUCCESS

    /**
     * CastButtonFactory wires the menu item to Google Cast. Its action provider's selector is then
     * replaced by the combined one so Orange routes appear in the same chooser, and dialogs come
     * from OcsMediaRouteDialogFactory. Any failure, such as an action provider of another type, is
     * logged and the method returns null.
     */
    override fun setupCastToolbarButton(
        context: Context,
        menu: Menu,
        menuButtonId: Int,
    ): MenuItem? =
        try {
            val mediaRouteMenuItem =
                CastButtonFactory
                    .setUpMediaRouteButton(context, menu, menuButtonId)
            val mediaRouteActionProvider =
                MenuItemCompat.getActionProvider(mediaRouteMenuItem)
                    as MediaRouteActionProvider
            mediaRouteActionProvider.routeSelector = mediaRouteSelector

            (mediaRouteMenuItem?.actionView as MediaRouteButton?)?.dialogFactory =
                OcsMediaRouteDialogFactory(logger)

            mediaRouteMenuItem
        } catch (e: Exception) {
            logger.e(
                LOG_TAG,
                "_CAST_ setupCastButton:: $e",
            )
            null
        }

    /**
     * Applies the same combined selector and dialog factory as the toolbar item to a button the
     * caller has laid out.
     */
    override fun setupCastStandaloneButton(standAloneButton: MediaRouteButton) {
        logger.d(LOG_TAG, "_CAST_ setupCastStandaloneButton")
        standAloneButton.routeSelector = mediaRouteSelector
        standAloneButton.dialogFactory = OcsMediaRouteDialogFactory(logger)
    }

    /**
     * Returns one fixed identifier for Google and the manufacturer-based value for Orange. When
     * nothing is connected or an exception occurs, it returns the initial message.
     * onOrangeCastConnected and playWithOrangeCast compare the result with the forbidden key.
     */
    override fun getCastDeviceRomId(): String {
        var romId = "no cast device connected"

        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> {}
                CastType.GOOGLE -> romId = "GOOGLE/Chromecast/Android/1.0///x/root=false"
                CastType.ORANGE -> romId = orangeRomId
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
        return romId
    }

    /**
     * The manufacturer name is trimmed before comparison, so surrounding whitespace still matches.
     * A null device or an unknown name gives the 1.0 string with an error log. Only the V1 name
     * yields the forbidden key.
     */
    private val orangeRomId: String
        get() {
            val orangeCastName: String? = connectedOrangeCastDevice?.manufacturerName?.trim()
            logger.d(LOG_TAG, "_CAST_ getRomId:: orangeCastName = $orangeCastName")
            return when {
                orangeCastName == ORANGE_CAST_KEY_V1_NAME -> {
                    logger.e(LOG_TAG, "_CAST_ getRomId:: $ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN")
                    ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN
                }
                orangeCastName == ORANGE_CAST_KEY_V2_NAME -> {
                    "ORANGE/Orangecast/Android/2.0///x/root=false"
                }
                else -> {
                    logger.e(
                        LOG_TAG,
                        "_CAST_ getRomId:: could not identify Orange Cast Key version => defaulting to smooth romid",
                    )
                    "ORANGE/Orangecast/Android/1.0///x/root=false"
                }
            }
        }

    override fun getCastDeviceIdAsUuid(): String {
        return deviceId
    }

    /**
     * Each branch keeps its own fallback message, so callers can tell "no device" apart from a
     * connected stack whose device id is missing.
     */
    private val deviceId: String
        get() {
            var deviceId = "no cast device connected"

            try {
                when (castType) {
                    CastType.NOT_AVAILABLE -> {}
                    CastType.GOOGLE -> deviceId = googleCastSession?.castDevice?.deviceId ?: "could not get google cast device ID"
                    CastType.ORANGE -> deviceId = connectedOrangeCastDevice?.deviceId ?: "could not get Orange cast device ID"
                }
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }

            return deviceId
        }

    /**
     * Follows the deviceId pattern: castType picks the stack, a null device gives a stack-specific
     * message, and NOT_AVAILABLE keeps the initial message.
     */
    override fun getCastDeviceVersion(): String {
        var castDeviceVersion = "no cast device connected"
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> {}
                CastType.GOOGLE -> castDeviceVersion = googleCastSession?.castDevice?.deviceVersion ?: "could not get google cast device VERSION"
                CastType.ORANGE -> {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ getDeviceVersion::connectedOrangeCastDevice = "
                            + "$connectedOrangeCastDevice | version = ${connectedOrangeCastDevice?.deviceVersion}",
                    )
                    castDeviceVersion = connectedOrangeCastDevice?.deviceVersion ?: "could not get Orange cast device VERSION"
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
        return castDeviceVersion
    }

    override fun getCastDeviceModelName(): String {
        var castDeviceName = "no cast device connected"
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> {}
                CastType.GOOGLE -> castDeviceName = googleCastSession?.castDevice?.modelName ?: "could not get google cast device NAME"
                CastType.ORANGE -> castDeviceName = connectedOrangeCastDevice?.modelName ?: "could not get Orange cast device NAME"
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
        return castDeviceName
    }

    /**
     * The two checks are independent and can both be true; in that case castType and
     * stopAndDisconnect pick Google.
     */
    override val isConnected: Boolean
        get() = isGoogleCastConnected || isOrangeCastConnected

    /**
     * A session alone is not enough; its castDevice must be non-null. Exceptions count as not
     * connected.
     */
    private val isGoogleCastConnected: Boolean
        get() {
            var connected = false
            try {
                connected = googleCastSession?.castDevice != null // i.e. a device is connected
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }
            return connected
        }

    /**
     * Follows the client's own connection flag, so it is true from onConnected on, before the
     * receiver app and the player exist.
     */
    private val isOrangeCastConnected: Boolean
        get() {
            var connected = false
            try {
                connected = orangeApiClient?.isConnected ?: false
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }
            return connected
        }

    override fun getPlaybackLocation(): PlaybackLocation = playbackLocation

    /**
     * Reads the live flag from the customData of the media currently on the receiver, decoded by
     * castConverter. No device, no media or customData that decodes to null gives false. The value
     * describes the remote content, not the isLive argument of loadCast.
     */
    override val isLive: Boolean
        get() {
            var isLive = false

            try {
                when (castType) {
                    CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "isLive:: no cast device connected")
                    CastType.GOOGLE -> {
                        val remoteMediaClient = googleCastSession?.remoteMediaClient
                        val googleCastContentCustomData = castConverter.deserializeCustomData(remoteMediaClient?.mediaInfo?.customData)
                        isLive = googleCastContentCustomData?.isLive ?: false
                    }
                    CastType.ORANGE -> {
                        val orangeCustomData = castConverter.deserializeCustomData(orangeRemoteMediaPlayer?.mediaInfo?.customData)
                        isLive = orangeCustomData?.isLive ?: false
                    }
                }
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }

            return isLive
        }

    /**
     * Converts the receiver's current MediaInfo through castConverter. For Orange, an idle player
     * with no idle reason is treated as empty and yields null; playWithOrangeCast likewise always
     * reloads in that state.
     */
    override fun getCurrentCastContent(): OcsCastContent? {
        var castContent: OcsCastContent? = null

        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> {
                    logger.e(LOG_TAG, "_CAST_ getCurrentCastContentDurationInMs:: no cast device connected")
                }
                CastType.GOOGLE -> {
                    val remoteMediaClient = googleCastSession?.remoteMediaClient
                    castContent =
                        castConverter.buildOcsCastContent(remoteMediaClient?.mediaInfo)
                }
                CastType.ORANGE -> {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ getCurrentCastContent:: orangeRemoteMediaPlayer = " +
                            "$orangeRemoteMediaPlayer | mediaInfo = ${orangeRemoteMediaPlayer?.mediaInfo}",
                    )

                    val playerState = orangeRemoteMediaPlayer?.mediaStatus?.playerState
                    val idleReason = orangeRemoteMediaPlayer?.mediaStatus?.idleReason

                    if ((playerState == MediaStatus.PLAYER_STATE_IDLE && idleReason == MediaStatus.IDLE_REASON_NONE)) {
                        logger.d(
                            LOG_TAG,
                            "_CAST_ getCurrentCastContent:: playerState= PLAYER_STATE_IDLE && idleReason = IDLE_REASON_NONE => " +
                                "force returning null current content",
                        )
                    } else {
                        castContent = castConverter.buildOcsCastContent(orangeRemoteMediaPlayer?.mediaInfo)
                    }
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }

        return castContent
    }

    /**
     * Duration in ms from the remote client or player. It is 0 when nothing is connected, the
     * player is null or a call throws. seekTo caps its targets to this value.
     */
    override fun getCurrentCastContentDurationInMs(): Long {
        var duration = 0L

        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> {
                    logger.e(LOG_TAG, "_CAST_ getCurrentCastContentDurationInMs:: no cast device connected")
                }
                CastType.GOOGLE -> {
                    duration = googleCastSession?.remoteMediaClient?.streamDuration ?: duration
                }
                CastType.ORANGE -> {
                    duration = orangeRemoteMediaPlayer?.streamDuration ?: duration
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }

        return duration
    }

    override fun getCurrentCastContentPositionInMs() = playerPositionInMs

    /**
     * Google uses the client's approximate stream position, and Orange the position from the
     * player's last media status. Otherwise it is 0.
     */
    private val playerPositionInMs: Long
        get() {
            var position = 0L

            try {
                when (castType) {
                    CastType.NOT_AVAILABLE -> {
                        logger.e(LOG_TAG, "play:: no cast device connected")
                    }
                    CastType.GOOGLE -> {
                        position =
                            googleCastSession?.remoteMediaClient?.approximateStreamPosition
                                ?: position
                    }
                    CastType.ORANGE -> {
                        position = orangeRemoteMediaPlayer?.mediaStatus?.streamPosition ?: position
                    }
                }
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }

            return position
        }

    /**
     * Converts the 0.0 to 1.0 volume into a whole percentage by truncation; for example, 0.5 gives
     * 50. NOT_AVAILABLE returns 0 early, and a null session or player also gives 0.
     */
    override val volumeAsPercent: Int
        get() {
            var volumePercent = 0

            try {
                var volumeValue = 0.0

                when (castType) {
                    CastType.NOT_AVAILABLE -> return volumePercent
                    CastType.GOOGLE -> volumeValue = googleCastSession?.volume ?: volumeValue
                    CastType.ORANGE -> volumeValue =
                        orangeRemoteMediaPlayer?.mediaStatus?.streamVolume ?: volumeValue
                }

                volumePercent = (volumeValue * 100).toInt()
            } catch (exception: Exception) {
                logger.e(LOG_TAG, exception.message.orEmpty(), exception)
            }

            return volumePercent
        }

    /**
     * Google comparison: the same content id, content URL and metadata mean the receiver already
     * holds this content.
     */
    private fun isSameMediaInfos(
        mediaInfoA: MediaInfo,
        mediaInfoB: MediaInfo,
    ) = (mediaInfoA.contentId == mediaInfoB.contentId) &&
        (mediaInfoA.contentUrl == mediaInfoB.contentUrl) &&
        (mediaInfoA.metadata == mediaInfoB.metadata)

    /**
     * Orange comparison: checks content id and metadata only, so two contents differing only in
     * URL count as the same.
     */
    private fun isSameMediaInfos(
        mediaInfoA: com.orange.labs.cast.MediaInfo,
        mediaInfoB: com.orange.labs.cast.MediaInfo,
    ): Boolean {
        logger.d(
            LOG_TAG,
            "_CAST_ isSameMediaInfos:: mediaInfoB.contentId = ${mediaInfoB.contentId} | mediaInfoA.metadata = ${mediaInfoA.metadata}",
        )
        return (mediaInfoA.contentId == mediaInfoB.contentId) &&
            (mediaInfoA.metadata == mediaInfoB.metadata)
    }

    /**
     * Loads content on whichever stack castType selects. Each branch rejects null custom data
     * itself, and thrown exceptions are logged.
     */
    override fun play(castCustomData: OcsCastCustomData?) {
        logger.d(LOG_TAG, "_CAST_ play::castCustomData = $castCustomData")
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "play:: no cast device connected")
                CastType.GOOGLE -> playWithGoogleCast(castCustomData)
                CastType.ORANGE -> playWithOrangeCast(castCustomData)
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * The posted call reads castType when it runs on the main thread, not at the moment loadCast
     * is called.
     */
    override fun loadCast(
        applicationContext: Context,
        isLive: Boolean,
        isAutoPlay: Boolean,
        isNextContent: Boolean,
        ocsCastCustomData: OcsCastCustomData?,
    ) {
        logger.d(LOG_TAG, "_CAST_ loadCast::isLive = $isLive | isAutoPlay = $isAutoPlay | isNextContent = $isNextContent")
        // Callers load from their IO scope, while both cast stacks are driven from the main thread.
        Handler(applicationContext.mainLooper).post { play(ocsCastCustomData) }
    }

    /**
     * True while CastFullScreenControllerActivity is between resume and pause, as tracked by
     * expandedControllerCallbacks.
     */
    override fun isCastExpanded(): Boolean = isExpandedControllerResumed

    /**
     * The expanded controller (the cast framework's expanded controller activity) is in front
     * between its resume and its pause.
     */
    private var isExpandedControllerResumed = false

    /**
     * Flips the flag only on resume and pause of CastFullScreenControllerActivity; all other
     * activities and lifecycle events are ignored.
     */
    private val expandedControllerCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (activity is CastFullScreenControllerActivity) isExpandedControllerResumed = true
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is CastFullScreenControllerActivity) isExpandedControllerResumed = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block must stay
     * below expandedControllerCallbacks, or it would register the not-yet-initialized null value.
     */
    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(expandedControllerCallbacks)
    }

    /**
     * Loads only when the receiver does not already hold the same content; with a matching media
     * session it just re-dispatches the current state. Otherwise it loads with autoplay at
     * castCustomData.playPosition. A successful load re-dispatches the state, and a failed one
     * sends the cast_launch_error string.
     */
    private fun playWithGoogleCast(castCustomData: OcsCastCustomData?) {
        if (castCustomData == null) {
            logger.e(LOG_TAG, "_CAST_ playWithGoogleCast::castCustomData is null!!")
            return
        }
        val googleCastClient = googleCastSession?.remoteMediaClient
        if (googleCastClient == null) {
            logger.e(LOG_TAG, "_CAST_ playWithGoogleCast::googleCastClient is null!!")
            return
        }

        // Built before the comparison, since isSameMediaInfos needs the candidate MediaInfo to
        // compare with the loaded one.
        val googleCastContent = castConverter.buildGoogleCastContent(castCustomData)

        // Only an existing media session can hold content worth comparing against; without one,
        // the load always goes ahead.
        if (googleCastClient.hasMediaSession()) {
            val mediaInfoLoadedInReceiver = googleCastClient.mediaInfo
            if (mediaInfoLoadedInReceiver != null && isSameMediaInfos(mediaInfoLoadedInReceiver, googleCastContent)) {
                logger.d(
                    LOG_TAG,
                    "_CAST_ playWithGoogleCast::same content already loaded -> " +
                        "doing nothing, dispatching MediaClient Status",
                )
                dispatchPlaybackState()
                return
            }
        }

        googleCastClient.load(
            googleCastContent,
            MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(castCustomData.playPosition)
                .build(),
        ).addStatusListener { status ->
            if (status.isSuccess) {
                logger.d(
                    LOG_TAG,
                    "_CAST_ playWithGoogleCast::load:success-> DISPATCH mediaClient status to listeners",
                )
                dispatchPlaybackState()
            } else {
                logger.e(
                    LOG_TAG,
                    "_CAST_ playWithGoogleCast:: remote session load has failed::status = " +
                        "$status || status.message = ${status.statusMessage}",
                )
                dispatchError(context.getString(R.string.cast_launch_error))
            }
        }
    }

    /**
     * Needs both the client and the player; the forbidden key only logs. Outside the
     * idle-with-no-reason state, matching content re-dispatches the state instead of loading.
     */
    private fun playWithOrangeCast(castCustomData: OcsCastCustomData?) {
        if (castCustomData == null) {
            logger.e(LOG_TAG, "_CAST_ playWithOrangeCast::castCustomData is null!!")
            return
        }

        if (orangeApiClient != null && orangeRemoteMediaPlayer != null) {
            if (getCastDeviceRomId() == ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN) {
                logger.e(LOG_TAG, "_CAST_ playWithOrangeCast:: $ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN")
            } else {
                val orangeCastContent = castConverter.buildOrangeCastContent(castCustomData)
                var castLoadPendingResult: PendingResult<RemoteMediaPlayer.MediaChannelResult>?

                // when in idle, force call to CastApi.load()
                val playerState = orangeRemoteMediaPlayer?.mediaStatus?.playerState
                val idleReason = orangeRemoteMediaPlayer?.mediaStatus?.idleReason
                logger.d(LOG_TAG, "_CAST_ playWithOrangeCast:: playerState= $playerState | idleReason = $idleReason")
                // Built from the player's last status. A null status gives nulls, which is not
                // this state, so the content comparison still runs.
                val isIdleAndIdleNone = idleReason == MediaStatus.IDLE_REASON_NONE && playerState == MediaStatus.PLAYER_STATE_IDLE
                if (!isIdleAndIdleNone) {
                    val orangeMediaInfo = orangeRemoteMediaPlayer?.mediaInfo
                    if (orangeMediaInfo != null) {
                        if (isSameMediaInfos(orangeMediaInfo, orangeCastContent)) {
                            logger.d(
                                LOG_TAG,
                                "_CAST_ playWithOrangeCast::same content already loaded -> doing nothing, dispatching MediaClient Status",
                            )
                            dispatchPlaybackState()
                            return
                        }
                    }
                }

                logger.d(LOG_TAG, "_CAST_ playWithOrangeCast::orangeCastContent.customData = ${orangeCastContent.customData}")

                // Autoplay true and the start position from castCustomData, the same options as
                // the Google load.
                castLoadPendingResult =
                    orangeApiClient?.let { apiClient ->
                        orangeRemoteMediaPlayer?.load(
                            apiClient,
                            orangeCastContent,
                            true,
                            castCustomData.playPosition,
                        )
                    }

                // Null when the client or the player became null after the earlier check.
                if (castLoadPendingResult == null) {
                    logOrangeApiNullError("playWithOrangeCast")
                    logger.e(LOG_TAG, "_CAST_ playWithOrangeCast:: castLoadPendingResult is null!!")
                } else {
                    // Same outcome mapping as the Google branch: success re-dispatches the state,
                    // failure sends cast_launch_error.
                    castLoadPendingResult.setResultCallback { result ->
                        if (result.status.isSuccess) {
                            logger.d(
                                LOG_TAG,
                                "_CAST_ playWithOrangeCast::load::onResult:success-> DISPATCH playback state to listeners",
                            )
                            dispatchPlaybackState()
                        } else {
                            logger.e(
                                LOG_TAG,
                                "_CAST_ playWithOrangeCast:: remote session load has failed::result.status = " +
                                    "${result.status} || result.status.message = ${result.status.statusMessage}",
                            )
                            dispatchError(context.getString(R.string.cast_launch_error))
                        }
                    }
                }
            }
        } else {
            logger.e(LOG_TAG, "_CAST_ playWithOrangeCast::orange cast not connected")
        }
    }

    /**
     * Google pauses through the client, and Orange sends pause and only logs the result. The elvis
     * log runs when the client is null, and also when the player is null, because the let block
     * then yields null.
     */
    override fun pause() {
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "_CAST_ pause:: no cast device connected")
                CastType.GOOGLE -> googleCastSession?.remoteMediaClient?.pause()
                CastType.ORANGE -> {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ pause::orangeApiClient = $orangeApiClient" +
                            " | orangeRemoteMediaPlayer = $orangeRemoteMediaPlayer",
                    )

                    orangeApiClient?.let { apiClient ->
                        orangeRemoteMediaPlayer
                            ?.pause(apiClient)
                            ?.setResultCallback(getOrangeDummyCallback("pause"))
                    } ?: logOrangeApiNullError("pause")
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * Log-only result handler for Orange commands, with origin naming the command in the log line.
     * Failures reach no listener.
     */
    private fun getOrangeDummyCallback(origin: String) =
        ResultCallback<RemoteMediaPlayer.MediaChannelResult> { result ->
            if (result.status.isSuccess) {
                logger.d(LOG_TAG, "_CAST_ $origin command sent to remote")
            } else {
                logger.e(
                    LOG_TAG,
                    "_CAST_ $origin:: remote orange cast session $origin has failed::status = " +
                        "${result.status} || status.message = ${result.status.statusMessage}",
                )
            }
        }

    /**
     * Mirrors pause, sending play instead; the same elvis rule applies to a null client or player.
     */
    override fun resume() {
        try {
            logger.d(LOG_TAG, "_CAST_ resume::getCastType() = $castType")
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "_CAST_ resume:: no cast device connected")
                CastType.GOOGLE -> googleCastSession?.remoteMediaClient?.play()
                CastType.ORANGE -> {
                    orangeApiClient?.let { apiClient ->
                        orangeRemoteMediaPlayer
                            ?.play(apiClient)
                            ?.setResultCallback(getOrangeDummyCallback("resume"))
                    } ?: logOrangeApiNullError("resume")
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * Clamps the target into the range 0 to duration, then skips any target within
     * SEEK_MINIMAL_DIFFERENCE_MS of the current position. Example with duration 120000 and
     * position 60000: 150000 becomes 120000 and is sent, -500 becomes 0 and is sent, and 61000 is
     * skipped. With no device both duration and position are 0, so every target becomes 0 and is
     * skipped.
     */
    override fun seekTo(positionInMs: Long) {
        logger.d(LOG_TAG, "_CAST_ seekTo:: positionInMs = $positionInMs | getCastType() = $castType")
        try {
            val duration = getCurrentCastContentDurationInMs()

            val cappedPositionTarget = max(positionInMs, 0L).coerceAtMost(duration)
            if (cappedPositionTarget >= (getCurrentCastContentPositionInMs() - SEEK_MINIMAL_DIFFERENCE_MS) &&
                cappedPositionTarget <= (getCurrentCastContentPositionInMs() + SEEK_MINIMAL_DIFFERENCE_MS)
            ) {
                logger.d(LOG_TAG, "_CAST_ seekTo:: position unchanged, skipping seek operation")
            } else {
                when (castType) {
                    CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "_CAST_ seekTo:: no cast device connected")
                    CastType.GOOGLE -> seekToWithGoogleCast(cappedPositionTarget)
                    CastType.ORANGE -> seekToWithOrangeCast(cappedPositionTarget)
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * Playback resumes after the seek whether or not the receiver was paused.
     */
    private fun seekToWithGoogleCast(cappedPositionTarget: Long) {
        logger.d(LOG_TAG, "_CAST_ seekToWithGoogleCast::cappedPositionTarget = $cappedPositionTarget")
        googleCastSession?.remoteMediaClient?.seek(
            MediaSeekOptions.Builder()
                .setPosition(cappedPositionTarget)
                .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                .build(),
        )
    }

    /**
     * The Orange seek uses the Google MediaSeekOptions resume constant, so playback also resumes
     * afterwards.
     */
    private fun seekToWithOrangeCast(cappedPositionTarget: Long) {
        logger.d(LOG_TAG, "_CAST_ seekToWithOrangeCast::cappedPositionTarget = $cappedPositionTarget")
        orangeApiClient?.let { apiClient ->
            orangeRemoteMediaPlayer
                ?.seek(apiClient, cappedPositionTarget, MediaSeekOptions.RESUME_STATE_PLAY)
                ?.setResultCallback(getOrangeDummyCallback("seekToWithOrangeCast"))
        } ?: logOrangeApiNullError("seekToWithOrangeCast")
    }

    /**
     * Takes a percentage and sends a fraction, so 75 becomes 0.75. Google sets device volume on
     * the session, and Orange sets stream volume on the player.
     */
    override fun setVolume(valueAsPercent: Int) {
        val valueAsFraction = valueAsPercent / 100.0
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "setVolume:: no cast device connected")
                CastType.GOOGLE -> googleCastSession?.volume = valueAsFraction
                CastType.ORANGE -> setVolumeOnOrangeCast(valueAsFraction)
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    private fun setVolumeOnOrangeCast(valueAsFraction: Double) {
        orangeApiClient?.let { apiClient ->
            orangeRemoteMediaPlayer
                ?.setStreamVolume(apiClient, valueAsFraction)
                ?.setResultCallback(getOrangeDummyCallback("setVolume"))
        } ?: logOrangeApiNullError("setVolume")
    }

    /**
     * Stops remote playback but keeps the connection; stopAndDisconnect is the call that also ends
     * the session.
     */
    override fun stop() {
        try {
            logger.d(LOG_TAG, "_CAST_ calling stop")
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "stop:: no cast device connected")
                CastType.GOOGLE -> stopWithGoogleCast()
                CastType.ORANGE -> stopWithOrangeCast()
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * STOPPING is dispatched right after the request, before its result arrives, and STOPPED or
     * cast_stop_error follows from the status listener. Without a client the request is null, so
     * only STOPPING is sent.
     */
    private fun stopWithGoogleCast() {
        val googleCastCanceledPendingResult = googleCastSession?.remoteMediaClient?.stop()
        dispatchPlaybackState(PlaybackState.STOPPING)
        googleCastCanceledPendingResult?.addStatusListener { status ->
            if (status.isSuccess) {
                dispatchPlaybackState(PlaybackState.STOPPED)
            } else {
                logger.e(
                    LOG_TAG,
                    "_CAST_ stop:: remote google cast session stop has failed::status = " +
                        "$status || status.message = ${status.statusMessage}",
                )
                dispatchError(context.getString(R.string.cast_stop_error))
            }
        }
    }

    /**
     * Follows the Google sequence. With a client but no player, STOPPING is still dispatched and
     * the method then reaches the null log. With no client, nothing is dispatched.
     */
    private fun stopWithOrangeCast() {
        val apiClient = orangeApiClient
        if (apiClient != null) {
            val stopPendingResult = orangeRemoteMediaPlayer?.stop(apiClient)
            dispatchPlaybackState(PlaybackState.STOPPING)
            if (stopPendingResult != null) {
                stopPendingResult.setResultCallback { result ->
                    if (result.status.isSuccess) {
                        dispatchPlaybackState(PlaybackState.STOPPED)
                    } else {
                        logger.e(
                            LOG_TAG,
                            "_CAST_ stop:: remote orange cast session stop has failed::status = " +
                                "${result.status} || status.message = ${result.status.statusMessage}",
                        )
                        dispatchError(context.getString(R.string.cast_stop_error))
                    }
                }
                return
            }
        }
        logOrangeApiNullError("stopWithOrangeCast")
    }

    /**
     * Google is chosen when both stacks are connected. endCurrentSession with true also stops the
     * receiver app, and the session listener then runs onGoogleCastDisconnected. Orange goes
     * through the stop-app-then-disconnect chain.
     */
    override fun stopAndDisconnect() {
        logger.d(
            LOG_TAG,
            "_CAST_ stopAndDisconnect::isGoogleCastConnected = $isGoogleCastConnected | " +
                "isOrangeCastConnected = $isOrangeCastConnected",
        )
        when {
            isGoogleCastConnected -> CastContext.getSharedInstance(context)?.sessionManager?.endCurrentSession(true)
            isOrangeCastConnected -> prepareOrangeCastDisconnection()
            else -> logger.d(LOG_TAG, "_CAST_ stopAndDisconnect::no device connected, doing nothing")
        }
    }

    /**
     * Builds a new snapshot of tracks and the current selection from the remote media each time.
     * It returns null when nothing is connected or building throws.
     */
    override fun getCastLanguageManager(): CastLanguageManager? {
        var castLanguageManager: CastLanguageManager? = null

        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "getCastLanguageManager:: no cast device connected")
                CastType.GOOGLE -> castLanguageManager = getCastLanguageManagerWithGoogleCast()

                CastType.ORANGE -> castLanguageManager = getCastLanguageManagerWithOrangeCast()
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }

        return castLanguageManager
    }

    /**
     * Splits the media tracks by type, then takes the first active id matching an audio track and
     * the first matching a text track. Example: video 1, audio 2 and 3, text 4, active ids [1, 3]
     * give audio 3, text -1 and a text list of [4, -1 NONE]. If no audio id is active, the first
     * audio track is chosen. Video keeps the last video id seen, or -1.
     */
    private fun getCastLanguageManagerWithGoogleCast(): CastLanguageManager {
        val audioTracks: MutableList<CastTrack> = ArrayList()
        val textTracks: MutableList<CastTrack> = ArrayList()
        var videoTrackId = -1L
        var audioTrackId = -1L
        var textTrackId = -1L

        val mediaTracks = googleCastSession?.remoteMediaClient?.mediaInfo?.mediaTracks

        mediaTracks?.forEach { mediaTrack ->
            when (mediaTrack.type) {
                MediaTrack.TYPE_AUDIO -> audioTracks.add(
                    CastTrack(
                        mediaTrack.id,
                        Track.fromCode(mediaTrack.language),
                    ),
                )

                MediaTrack.TYPE_TEXT -> textTracks.add(
                    CastTrack(
                        mediaTrack.id,
                        Track.fromCode(mediaTrack.language),
                    ),
                )

                MediaTrack.TYPE_VIDEO -> videoTrackId = mediaTrack.id
            }
        }

        googleCastSession?.remoteMediaClient?.mediaStatus?.activeTrackIds?.forEach { currentTrackId ->
            if (audioTrackId == -1L) {
                for (audioTrack in audioTracks) {
                    if (audioTrack.trackId == currentTrackId) {
                        audioTrackId = audioTrack.trackId
                    }
                }
            }

            if (textTrackId == -1L) {
                for (textTrack in textTracks) {
                    if (textTrack.trackId == currentTrackId) {
                        textTrackId = textTrack.trackId
                    }
                }
            }
        }

        // The -1 entry with Track.NONE lets the user choose no subtitles, and selectTrackIds then
        // leaves the text id out. It is added only when at least one text track exists.
        if (textTracks.isNotEmpty()) {
            textTracks.add(CastTrack(-1, Track.NONE))
        }
        // With no audio tracks at all, the audio id stays -1.
        if (audioTrackId == -1L) {
            audioTracks.getOrNull(0)?.let { audioTrackId = it.trackId }
        }

        return CastLanguageManager(
            castLanguageManagerListener,
            videoTrackId,
            audioTrackId,
            audioTracks,
            textTrackId,
            textTracks,
        )
    }

    /**
     * Both audio and text choices resend the full id triple through selectTrackIds, so the
     * unchanged ids are sent again as well.
     */
    private val castLanguageManagerListener =
        object : CastLanguageManagerListener {
            override fun onAudioTrackSelected(
                videoTrackId: Long,
                audioTrackId: Long,
                textTrackId: Long,
            ) {
                selectTrackIds(videoTrackId, audioTrackId, textTrackId)
            }

            override fun onTextTrackSelected(
                videoTrackId: Long,
                audioTrackId: Long,
                textTrackId: Long,
            ) {
                selectTrackIds(videoTrackId, audioTrackId, textTrackId)
            }
        }

    /**
     * Same algorithm as the Google variant, reading tracks and active ids from the Orange player
     * and classifying them with the Google MediaTrack type constants.
     */
    private fun getCastLanguageManagerWithOrangeCast(): CastLanguageManager {
        val audioTracks: MutableList<CastTrack> = ArrayList()
        val textTracks: MutableList<CastTrack> = ArrayList()
        var videoTrackId = -1L
        var audioTrackId = -1L
        var textTrackId = -1L

        val mediaTracks = orangeRemoteMediaPlayer?.mediaInfo?.mediaTracks
        mediaTracks?.forEach { mediaTrack ->
            when (mediaTrack.type) {
                MediaTrack.TYPE_AUDIO -> audioTracks.add(
                    CastTrack(
                        mediaTrack.id,
                        Track.fromCode(mediaTrack.language),
                    ),
                )

                MediaTrack.TYPE_TEXT -> textTracks.add(
                    CastTrack(
                        mediaTrack.id,
                        Track.fromCode(mediaTrack.language),
                    ),
                )

                MediaTrack.TYPE_VIDEO -> videoTrackId = mediaTrack.id
            }
        }

        orangeRemoteMediaPlayer?.mediaStatus?.activeTrackIds?.forEach { currentTrackId ->
            if (audioTrackId == -1L) {
                for (audioTrack in audioTracks) {
                    if (audioTrack.trackId == currentTrackId) {
                        audioTrackId = audioTrack.trackId
                    }
                }
            }

            if (textTrackId == -1L) {
                for (textTrack in textTracks) {
                    if (textTrack.trackId == currentTrackId) {
                        textTrackId = textTrack.trackId
                    }
                }
            }
        }

        if (textTracks.isNotEmpty()) {
            textTracks.add(CastTrack(-1, Track.NONE))
        }

        if (audioTrackId == -1L) {
            audioTracks.getOrNull(0)?.let { audioTrackId = it.trackId }
        }

        return CastLanguageManager(
            castLanguageManagerListener,
            videoTrackId,
            audioTrackId,
            audioTracks,
            textTrackId,
            textTracks,
        )
    }

    /**
     * A text id of -1 sends only the video and audio ids, which leaves no text track active; any
     * other value adds the text id. A video id of -1 is sent as it is.
     */
    override fun selectTrackIds(videoTrackId: Long, audioTrackId: Long, textTrackId: Long) {
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "selectTrackIds:: no cast device connected")
                CastType.GOOGLE -> {
                    if (textTrackId == -1L) {
                        googleCastSession?.remoteMediaClient?.setActiveMediaTracks(
                            longArrayOf(videoTrackId, audioTrackId),
                        )
                    } else {
                        googleCastSession?.remoteMediaClient?.setActiveMediaTracks(
                            longArrayOf(videoTrackId, audioTrackId, textTrackId),
                        )
                    }
                }

                CastType.ORANGE -> {
                    orangeApiClient?.let { apiClient ->
                        if (textTrackId == -1L) {
                            orangeRemoteMediaPlayer
                                ?.setActiveMediaTracks(apiClient, longArrayOf(videoTrackId, audioTrackId))
                                ?.setResultCallback(getOrangeDummyCallback("selectTrackIds"))
                        } else {
                            orangeRemoteMediaPlayer
                                ?.setActiveMediaTracks(apiClient, longArrayOf(videoTrackId, audioTrackId, textTrackId))
                                ?.setResultCallback(getOrangeDummyCallback("selectTrackIds"))
                        }
                    } ?: logOrangeApiNullError("selectTrackIds")
                }
            }
        } catch (exception: Exception) {
            logger.e(LOG_TAG, exception.message.orEmpty(), exception)
        }
    }

    /**
     * Google asks the client whether it has a media session. Orange treats any loaded mediaInfo as
     * a session, whatever the player state. Exceptions give false.
     */
    override val hasAnyMediaSession: Boolean
        get() {
            try {
                when (castType) {
                    CastType.NOT_AVAILABLE -> return false
                    CastType.GOOGLE -> return googleCastSession?.remoteMediaClient?.hasMediaSession() ?: false
                    CastType.ORANGE -> {
                        logger.d(
                            LOG_TAG,
                            "_CAST_ hasMediaSession orangeRemoteMediaPlayer?.mediaInfo = " +
                                "${orangeRemoteMediaPlayer?.mediaInfo}",
                        )
                        return orangeRemoteMediaPlayer?.mediaInfo != null
                    }
                }
            } catch (e: Exception) {
                logger.e(LOG_TAG, "hasMediaSession " + e.message, e)
                return false
            }
        }

    /**
     * True only when castType is GOOGLE and that stack has media; the Orange property below is its
     * counterpart.
     */
    override val hasGoogleSession: Boolean
        get() = isConnected && hasAnyMediaSession && (castType == CastType.GOOGLE)

    override val hasOrangeSession: Boolean
        get() = isConnected && hasAnyMediaSession && (castType == CastType.ORANGE)

    /**
     * Tracking label for the active stack; NOT_AVAILABLE maps to "undefined".
     */
    override val trackingCastTypeValue: String
        get() =
            when (castType) {
                CastType.GOOGLE -> TrackingConstants.EventLabel.CAST.value
                CastType.ORANGE -> TrackingConstants.EventLabel.CAST_ORANGE.value
                else -> "undefined"
            }

    /**
     * Public router that recomputes the state from whichever stack castType selects. It runs after
     * loads, on Google client status updates and when the same content is already loaded.
     */
    override fun dispatchPlaybackState() {
        try {
            when (castType) {
                CastType.NOT_AVAILABLE -> logger.e(LOG_TAG, "_CAST_ dispatchPlaybackState:: no cast device connected")
                CastType.GOOGLE -> dispatchGooglePlayBackState()
                CastType.ORANGE -> dispatchOrangePlayBackState()
            }
        } catch (e: Exception) {
            logger.e(LOG_TAG, "_CAST_ dispatchPlaybackState:: Exception: " + e.message + " ", e)
        }
    }

    /**
     * Order matters: buffering is checked before playing and paused, so a buffering client is
     * reported as BUFFERING. Idle for any reason other than finished dispatches nothing.
     */
    private fun dispatchGooglePlayBackState() {
        val idleReason = googleCastSession?.remoteMediaClient?.mediaStatus?.idleReason
        val playerState = googleCastSession?.remoteMediaClient?.mediaStatus?.playerState

        logger.d(LOG_TAG, "_CAST_ dispatchGooglePlayBackState :: idleReason=$idleReason, playerState=$playerState")

        when {
            googleCastSession?.remoteMediaClient?.isBuffering == true -> {
                logger.d(LOG_TAG, "_CAST_ googleCastClient?.isBuffering")
                dispatchPlaybackState(PlaybackState.BUFFERING)
            }

            googleCastSession?.remoteMediaClient?.isPlaying == true -> {
                logger.d(LOG_TAG, "_CAST_ googleCastClient?.isPlaying")
                dispatchPlaybackState(PlaybackState.PLAYING)
            }

            googleCastSession?.remoteMediaClient?.isPaused == true -> {
                logger.d(LOG_TAG, "_CAST_ googleCastClient?.isPaused")
                dispatchPlaybackState(PlaybackState.PAUSED)
            }

            playerState == MediaStatus.PLAYER_STATE_IDLE && idleReason == MediaStatus.IDLE_REASON_FINISHED -> {
                logger.d(LOG_TAG, "_CAST_ googleCastClient is Idle because it's FINISHED")
                dispatchPlaybackState(PlaybackState.ENDED)
            }
        }
    }

    /**
     * Maps the player's state codes with the same MediaStatus constants as Google. Idle with no
     * reason is only logged, matching getCurrentCastContent treating it as empty. Other idle
     * reasons and a null player dispatch nothing.
     */
    private fun dispatchOrangePlayBackState() {
        val playerState = orangeRemoteMediaPlayer?.mediaStatus?.playerState
        val idleReason = orangeRemoteMediaPlayer?.mediaStatus?.idleReason

        logger.d(LOG_TAG, "_CAST_ dispatchOrangePlayBackState:: playerState= $playerState | idleReason = $idleReason")

        when {
            playerState == MediaStatus.PLAYER_STATE_BUFFERING -> {
                logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer is BUFFERING")
                dispatchPlaybackState(PlaybackState.BUFFERING)
            }
            playerState == MediaStatus.PLAYER_STATE_PLAYING -> {
                logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer is PLAYING")
                dispatchPlaybackState(PlaybackState.PLAYING)
            }
            playerState == MediaStatus.PLAYER_STATE_PAUSED -> {
                logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer is PAUSED")
                dispatchPlaybackState(PlaybackState.PAUSED)
            }
            playerState == MediaStatus.PLAYER_STATE_IDLE && idleReason == MediaStatus.IDLE_REASON_FINISHED -> {
                logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer is Idle because it's FINISHED")
                dispatchPlaybackState(PlaybackState.ENDED)
            }
            playerState == MediaStatus.PLAYER_STATE_IDLE && idleReason == MediaStatus.IDLE_REASON_NONE -> {
                logger.d(LOG_TAG, "_CAST_ orangeRemoteMediaPlayer is Idle for NO REASON")
            }
        }
    }

    /**
     * Tells which stack commands are routed to; it is always derived by castType and never stored.
     */
    enum class CastType {
        GOOGLE,
        ORANGE,
        NOT_AVAILABLE,
    }

    /**
     * Recomputed on every read from the two connection checks, Google first, so it always follows
     * the current sessions and client.
     */
    private val castType: CastType
        get() =
            when {
                isGoogleCastConnected -> CastType.GOOGLE
                isOrangeCastConnected -> CastType.ORANGE
                else -> CastType.NOT_AVAILABLE
            }

    /**
     * Handles route events from the shared MediaRouter. Orange routes are connected and torn down
     * here. Google Cast routes are left to CastContext, which opens the session and reports back
     * through googleSessionManagerListener.
     */
    private val mediaRouterCallback: MediaRouter.Callback =
        object : MediaRouter.Callback() {
            // Single-category selectors used only to tell which stack a route belongs to.
            private val orangeSelector =
                MediaRouteSelector
                    .Builder()
                    .addControlCategory("com.orange.labs.cast.CATEGORY_CAST")
                    .build()
            private val chromeCastSelector =
                MediaRouteSelector
                    .Builder()
                    .addControlCategory(
                        CastMediaControlIntent.categoryForRemotePlayback(),
                    ).build()

            // An Orange route dispatches CONNECTING before connecting. Its extras must be
            // non-null, or the !! throws inside the router callback.
            override fun onRouteSelected(
                router: MediaRouter,
                route: MediaRouter.RouteInfo,
            ) {
                logger.d(LOG_TAG, "_CAST_ mediaRouterCallback::onRouteSelected")
                // we check if selected route is Orange cast and if so, we connect
                if (route.matchesSelector(this.orangeSelector)) {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ mediaRouterCallback::onRouteSelected selected a orange dongle",
                    )
                    val routeExtras = route.extras
                    dispatchCastState(CastState.CONNECTING)
                    connectOrangeCast(routeExtras!!)
                } else if (route.matchesSelector(this.chromeCastSelector)) {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ mediaRouterCallback::onRouteSelected selected a chromecast dongle -> connection is handled by googleCastContext",
                    )
                }
            }

            // Only Orange routes need teardown here, since Google sessions end through the session
            // manager listener.
            override fun onRouteUnselected(
                router: MediaRouter,
                route: MediaRouter.RouteInfo?,
            ) {
                logger.d(
                    LOG_TAG,
                    "_CAST_ mediaRouterCallback::onRouteUnselected RouteInfo.name = " + route?.name,
                )
                if (route?.matchesSelector(this.orangeSelector) == true) {
                    prepareOrangeCastDisconnection()
                }
            }

            // Callback variant with an unselection reason. The reason is ignored, and the
            // two-argument version does the work.
            override fun onRouteUnselected(
                router: MediaRouter,
                route: MediaRouter.RouteInfo?,
                reason: Int,
            ) {
                onRouteUnselected(router, route)
            }

            /**
             * Forwards a newly discovered route to the listener.
             *
             * @param router media router
             * @param route route info of the discovered device
             */
            override fun onRouteAdded(
                router: MediaRouter,
                route: MediaRouter.RouteInfo?,
            ) {
                logger.d(
                    LOG_TAG,
                    "_CAST_ mediaRouterCallback::onRouteAdded:: RouteInfo.name = " + route?.name,
                )
                route?.let {
                    ocsCastListener?.onCastRouteAdded(it)
                }
            }

            // Removal is treated like unselection, so an Orange route that disappears from
            // discovery also starts teardown; with no client this only logs.
            override fun onRouteRemoved(
                router: MediaRouter,
                route: MediaRouter.RouteInfo?,
            ) {
                super.onRouteRemoved(router, route)
                onRouteUnselected(router, route)
            }
        }
}
