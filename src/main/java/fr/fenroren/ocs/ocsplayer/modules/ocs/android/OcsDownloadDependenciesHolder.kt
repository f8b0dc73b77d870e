/*
 * Declares the contract through which download code obtains its collaborators. These are a
 * coroutine scope, the Widevine DRM and device helpers, and the use cases that query, prepare,
 * count, save and clean downloads. Every dependency is exposed as a read-only property, so callers
 * take shared instances from one holder instead of building them. The interface keeps no state
 * itself; the implementing class decides how each object is created and how long it lives.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.NotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetAreDownloadsPausedUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetInitialDownloadUpdateUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasAnyDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasRunningDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.CheckDownloadConnectivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckDownloadSpaceUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CleanDownloadMetaDataUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CountMovieDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CountSeriesDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetDownloadsHeaderUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetGlobalDownloadPercentUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetLatestDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.PrepareMediaForDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.SaveDownloadMetaDataUseCase
import kotlinx.coroutines.CoroutineScope

/**
 * No property has a default, so every implementer must supply all of them, and adding one here
 * forces each implementation to change.
 */
interface OcsDownloadDependenciesHolder {

    /**
     * Coroutines launched on this scope are cancelled when the scope is cancelled, so its owner
     * bounds the lifetime of that work.
     */
    val mainScope: CoroutineScope

    val areDownloadsPausedUseCase: GetAreDownloadsPausedUseCase

    val hasRunningDownloadUseCase: HasRunningDownloadUseCase

    val hasAnyDownloadUseCase: HasAnyDownloadUseCase

    val saveDownloadMetaDataUseCase: SaveDownloadMetaDataUseCase

    val cleanDownloadMetaDataUseCase: CleanDownloadMetaDataUseCase

    val widevineDrm: WidevineDrm

    val deviceManager: DeviceManager

    val initialDownloadUpdateUseCase: GetInitialDownloadUpdateUseCase

    val globalDownloadPercentUseCase: GetGlobalDownloadPercentUseCase

    val latestDownloadsUseCase: GetLatestDownloadsUseCase

    val downloadsHeaderUseCase: GetDownloadsHeaderUseCase

    val checkDownloadSpaceUseCase: CheckDownloadSpaceUseCase

    val prepareMediaForDownloadUseCase: PrepareMediaForDownloadUseCase

    val checkDownloadConnectivityUseCase: CheckDownloadConnectivityUseCase

    val countMovieDownloadUseCase: CountMovieDownloadUseCase

    val countSeriesDownloadUseCase: CountSeriesDownloadUseCase

    /**
     * This is the only member that takes an argument. What it replaces, and when the new builder
     * takes effect, depends on the implementing class.
     */
    fun setCustomNotificationBuilder(notificationBuilder: NotificationBuilder)
}
