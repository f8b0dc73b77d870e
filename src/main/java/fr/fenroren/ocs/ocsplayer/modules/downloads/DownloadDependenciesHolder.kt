/*
 * Gathers into one interface the objects the downloads module reads: a shared-preferences helper,
 * the repositories, a tracker, and use cases grouped as downloads, helpers, trackers and
 * providers, and licenses. An implementing class supplies each member, so code holding this
 * interface reaches any of them without building them itself. Every member is read-only except the
 * notification builder, which callers may set or clear at any time. The interface fixes no order
 * of calls and does not say whether two reads of a property return the same instance; that rests
 * on the implementation.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.NotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.tools.SharedPrefsHelper
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.CreateDownloadUpdateUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.DeleteDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetAreDownloadsPausedUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetInitialDownloadUpdateUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetOngoingDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasAnyDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasRunningDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.InitDownloadWithMobileDataUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.InitForceOnSdCardUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.PauseAllDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.ResumeAllDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadServiceUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.SwitchDownloadOnSdCardUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.DeleteLicenseUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.FetchLicenseUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.GetLicenseDurationRemainingUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.media.GetDownloadMediaProviderUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.CheckDownloadConnectivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.GetDownloadStatusUseCase

/**
 * Holder for all downloads dependencies and use cases.
 */
interface DownloadDependenciesHolder {
    /**
     * Declared as val, so callers can only read it; whether it is built once or on each access is
     * up to the implementing class, and the same holds for every val below.
     */
    val sharedPrefsHelper: SharedPrefsHelper
    val exoPlayerDownloadRepository: ExoPlayerDownloadRepository
    val licenseRepository: LicenseRepository
    /**
     * Sits beside the ExoPlayer and license repositories rather than replacing them, so a caller
     * picks the repository that matches the data it needs.
     */
    val downloadRepository: DownloadRepository
    val downloadTracker: DownloadTracker

    // Downloads use cases
    val createDownloadUpdateUseCase: CreateDownloadUpdateUseCase
    val initDownloadWithMobileDataUseCase: InitDownloadWithMobileDataUseCase
    val initForceOnSdCardUseCase: InitForceOnSdCardUseCase
    /**
     * Starting one download and starting the download service are two separate use cases, so a
     * caller that needs both must get each one.
     */
    val startDownloadUseCase: StartDownloadUseCase
    val startDownloadServiceUseCase: StartDownloadServiceUseCase
    val deleteDownloadUseCase: DeleteDownloadUseCase
    /**
     * Resume and pause act only on all downloads at once; this interface offers no per-item resume
     * or pause.
     */
    val resumeAllDownloadsUseCase: ResumeAllDownloadsUseCase
    val pauseAllDownloadsUseCase: PauseAllDownloadsUseCase
    val switchDownloadOnSdCardUseCase: SwitchDownloadOnSdCardUseCase

    // Downloads helpers use cases
    val ongoingDownloadsUseCase: GetOngoingDownloadsUseCase
    val hasAnyDownloadUseCase: HasAnyDownloadUseCase
    val hasRunningDownloadUseCase: HasRunningDownloadUseCase
    /**
     * The property drops the Get prefix its type carries, as do several helper and tracker
     * properties, so searching by type name will not match the member name.
     */
    val areDownloadsPausedUseCase: GetAreDownloadsPausedUseCase
    val initialDownloadUpdateUseCase: GetInitialDownloadUpdateUseCase

    // Trackers & providers use cases
    val downloadMediaProviderUseCase: GetDownloadMediaProviderUseCase
    val downloadStatusUseCase: GetDownloadStatusUseCase
    val checkDownloadConnectivityUseCase: CheckDownloadConnectivityUseCase
    
    // Licenses use cases
    val licenseDurationRemainingUseCase: GetLicenseDurationRemainingUseCase
    /**
     * License fetch and delete are separate from the download use cases above, so deleting a
     * download and deleting its license are distinct calls here.
     */
    val fetchLicenseUseCase: FetchLicenseUseCase
    val deleteLicenseUseCase: DeleteLicenseUseCase

    // Customs
    var customNotificationBuilder: NotificationBuilder?
}
