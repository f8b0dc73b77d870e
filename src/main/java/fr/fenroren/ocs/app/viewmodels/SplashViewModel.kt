/*
 * Runs the splash screen's startup work. loadConfInit starts application init on ioScope alongside
 * a two-second delay, and it publishes the resulting Destination through LiveData once both
 * finish, unless abort() was called first. Other entry points run the legacy migration, register
 * the user id with Airship, and configure and start the download supervisor from profile settings.
 * The aborted flag is the only mutable state shared between abort() and loadConfInit.
 */
package fr.fenroren.ocs.app.viewmodels

import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.OcsApplicationInitUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.migrations.MigrateAndroidLegacyAppUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.profiles.GetDownloadOnSdCardUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventLabel
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashViewModel constructor(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val ocsApplicationInitUseCase: OcsApplicationInitUseCase,
    private val logger: Logger,
    private val getDownloadOnSdCardUseCase: GetDownloadOnSdCardUseCase,
    private val getDownloadMobileDataUseCase: GetDownloadMobileDataUseCase,
    private val createPlayerSettingsUseCase: CreatePlayerSettingsUseCase,
    private val migrateAndroidLegacyAppUseCase: MigrateAndroidLegacyAppUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val getConfigForPlayerUseCase: GetConfigForPlayerUseCase,
    private val airshipManager: AirshipManager,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    private val LOG_TAG = SplashViewModel::class.java.name

    /**
     * Mutable backing field, exposed to observers only as the read-only initLiveData.
     */
    private val _initLiveData = MutableLiveData<Destination>()
    val initLiveData: LiveData<Destination> = _initLiveData

    fun migrateAndroidLegacyApp() {
        // Runs synchronously on the caller's thread, unlike the other entry points, which launch
        // coroutines.
        migrateAndroidLegacyAppUseCase.execute()
    }

    fun initAirshipNamedUser() {
        mainScope.launch {
            // The id is fetched on ioScope and awaited inside mainScope, and an empty id skips
            // named-user registration.
            val userIdDeferred = ioScope.async { getUserIdUseCase.execute()}
            userIdDeferred.await().let { userId ->
                if (userId.isNotEmpty()) {
                    airshipManager.setNamedUser(userId)
                }
            }
        }
    }

    fun loadConfInit(incomingIntent: Intent) {
        mainScope.launch {
            // Keeps the splash screen shown for at least two seconds
            val waitNDeferred = ioScope.async { delay(2000L) }
            // Both deferreds are started before either is awaited, so init and the delay run
            // concurrently. The wait is the longer of the two: init taking 500 ms still waits 2000
            // ms, while init taking 3000 ms waits about 3000 ms.
            val nextDestinationDeferred =
                ioScope.async {
                    ocsApplicationInitUseCase.execute(
                        platforms,
                        "2.4.6",
                        incomingIntent,
                        trackingManager
                    )
                }
            val destination = nextDestinationDeferred.await()
            waitNDeferred.await()
            // Checked only after both awaits, so calling abort during init or the delay discards
            // the destination without notifying observers.
            if (aborted.not()) {
                _initLiveData.value = destination
            }
        }
    }

    fun initOcsDownloadSupervisor(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        ioScope.launch {
            // Player settings, the SD-card option and the mobile-data option are applied before
            // the download service starts.
            ocsDownloadSupervisor.setPlayerSettings(createPlayerSettingsUseCase.execute())
            ocsDownloadSupervisor.initForceOnSdCard(getDownloadOnSdCardUseCase.execute())
            ocsDownloadSupervisor.initDownloadWithMobileDataUseCase(
                getDownloadMobileDataUseCase.execute()
            )
            ocsDownloadSupervisor.startDownloadService()
            // After the service starts, the supervisor's own paused state decides whether
            // downloads are paused or resumed.
            if (ocsDownloadSupervisor.areDownloadsPaused()) {
                ocsDownloadSupervisor.pauseDownloads()
            } else {
                ocsDownloadSupervisor.resumeDownloads()
            }
        }
    }

    /**
     * Never reset to false, so once abort runs, later loadConfInit calls on this instance publish
     * nothing either.
     */
    private var aborted = false
    fun abort() {
        aborted = true
    }


    fun trackClickOnMyDownloadsEvent() {
        // Builds a five-entry bundle describing a click on the offline downloads entry and hands
        // it to the base class for sending.
        val trackingBundle = TrackingBundle().apply {
            putString(TrackingVarName.EVENT.value, Events.OFFLINE.value)
            putString(TrackingVarName.PAGE.value, PageName.OFFLINE.value)
            putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.OFFLINE.value)
            putString(TrackingVarName.EVENT_ACTION.value, EventAction.CLICK.value)
            putString(TrackingVarName.EVENT_LABEL.value, EventLabel.DOWNLOAD.value)

        }
        sendEventTracking(trackingBundle)
    }

}
