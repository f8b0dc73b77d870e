/*
 * Builds the download module's object graph once and hands out its parts through the
 * DownloadDependenciesHolder interface: a preferences helper, the downloads database, three
 * repositories, a download tracker and the use cases built on them. Callers go through
 * getInstance, which runs the private constructor only on the first call; after that, the same
 * holder is returned. The init block creates each object in dependency order, so every constructor
 * receives objects that were already assigned. Player-level objects (exoPlayerRepository,
 * deviceManager, connectivityManager) are not built here; they are read from
 * PlayerDependenciesHolderSingleton.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.PlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.converters.DownloadConverter
import fr.fenroren.ocs.ocsplayer.modules.downloads.converters.LicenseConverter
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.DownloadsDatabase
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.NotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelectorImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTrackerImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepositoryImpl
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
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.GetNativeDownloadsListUseCase

/**
 * The private constructor leaves getInstance in the companion as the only way to create the
 * holder.
 */
class DownloadDependenciesHolderSingleton private constructor(context: Context) :
    DownloadDependenciesHolder {
    companion object {
        /**
         * Typed as the interface, so callers only see the DownloadDependenciesHolder members and
         * not the private fields.
         */
        private var instance: DownloadDependenciesHolder? = null
        /**
         * The context argument is used only on the call that creates the holder; later calls
         * ignore it and return the existing instance.
         */
        fun getInstance(context: Context): DownloadDependenciesHolder {
            if (instance == null) {
                instance = DownloadDependenciesHolderSingleton(context)
            }
            return instance!!
        }
    }

    // Stays null until a custom builder is set
    override var customNotificationBuilder: NotificationBuilder? = null

    /**
     * Wraps the preferences file opened in MODE_PRIVATE under
     * ConstantsDownloads.SHARED_PREFS_NAME; the same helper is also given to
     * DownloadRepositoryImpl.
     */
    override val sharedPrefsHelper: SharedPrefsHelper

    // DataSources
    private val downloadsDatabase: DownloadsDatabase

    // Repositories
    override val downloadRepository: DownloadRepository

    /**
     * Shared by fetchLicenseUseCase, deleteLicenseUseCase, initialDownloadUpdateUseCase and
     * downloadMediaProviderUseCase.
     */
    override val licenseRepository: LicenseRepository

    /**
     * Used by getNativeDownloadsListUseCase, downloadTracker and startDownloadUseCase.
     */
    override val exoPlayerDownloadRepository: ExoPlayerDownloadRepository

    // UseCases
    override val fetchLicenseUseCase: FetchLicenseUseCase

    /**
     * Built with no constructor arguments, unlike the other use cases here.
     */
    override val licenseDurationRemainingUseCase: GetLicenseDurationRemainingUseCase

    /**
     * The same instance is also passed into DeleteDownloadUseCase.
     */
    override val deleteLicenseUseCase: DeleteLicenseUseCase

    override val startDownloadServiceUseCase: StartDownloadServiceUseCase

    override val deleteDownloadUseCase: DeleteDownloadUseCase

    /**
     * Besides being exposed, this and resumeAllDownloadsUseCase are passed into
     * CheckDownloadConnectivityUseCase.
     */
    override val pauseAllDownloadsUseCase: PauseAllDownloadsUseCase

    override val resumeAllDownloadsUseCase: ResumeAllDownloadsUseCase

    override val initForceOnSdCardUseCase: InitForceOnSdCardUseCase

    override val areDownloadsPausedUseCase: GetAreDownloadsPausedUseCase

    // Trackers UseCases
    private val getNativeDownloadsListUseCase: GetNativeDownloadsListUseCase

    /**
     * Built from the player holder's connectivityManager and downloadRepository, then passed into
     * DownloadTrackerImpl.
     */
    override val downloadStatusUseCase: GetDownloadStatusUseCase

    override val ongoingDownloadsUseCase: GetOngoingDownloadsUseCase

    override val initDownloadWithMobileDataUseCase: InitDownloadWithMobileDataUseCase

    override val checkDownloadConnectivityUseCase: CheckDownloadConnectivityUseCase

    // Trackers
    override val downloadTracker: DownloadTracker

    /**
     * Private and only used as a constructor argument of StartDownloadUseCase.
     */
    private val downloadTrackSelector: DownloadTrackSelectorImpl

    override val startDownloadUseCase: StartDownloadUseCase

    override val switchDownloadOnSdCardUseCase: SwitchDownloadOnSdCardUseCase

    override val hasRunningDownloadUseCase: HasRunningDownloadUseCase

    override val hasAnyDownloadUseCase: HasAnyDownloadUseCase

    override val createDownloadUpdateUseCase: CreateDownloadUpdateUseCase

    override val initialDownloadUpdateUseCase: GetInitialDownloadUpdateUseCase

    override val downloadMediaProviderUseCase: GetDownloadMediaProviderUseCase

    /**
     * Every val declared above without an initializer is assigned exactly once here. Kotlin
     * rejects reading such a val before it is assigned, so moving a line above one of its
     * dependencies stops compilation.
     */
    init {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        val sharedPreferences =
            context.getSharedPreferences(ConstantsDownloads.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        sharedPrefsHelper = SharedPrefsHelper(sharedPreferences)
        // One database instance supplies both downloadDao() and licenseDao() to the two
        // repositories below.
        downloadsDatabase = DownloadsDatabase.getDatabase(context)
        downloadRepository = DownloadRepositoryImpl(
                downloadsDatabase.downloadDao(),
                DownloadConverter(),
                sharedPrefsHelper
        )
        licenseRepository =
            LicenseRepositoryImpl(
                downloadsDatabase.licenseDao(),
                LicenseConverter()
            )
        // Wraps the player holder's exoPlayerRepository. That holder is fetched again through
        // getInstance(context) at each use in this block rather than held in a local.
        exoPlayerDownloadRepository =
            ExoPlayerDownloadRepositoryImpl(
                context,
                PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository
            )
        // Needs licenseRepository, assigned just above, together with the player repository and
        // deviceManager.
        fetchLicenseUseCase =
            FetchLicenseUseCase(
                PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository,
                licenseRepository,
                PlayerDependenciesHolderSingleton.getInstance(context).deviceManager
            )
        licenseDurationRemainingUseCase = GetLicenseDurationRemainingUseCase()
        deleteLicenseUseCase = DeleteLicenseUseCase(licenseRepository)

        startDownloadServiceUseCase = StartDownloadServiceUseCase(context)
        // Depends on deleteLicenseUseCase, so it has to come after it.
        deleteDownloadUseCase = DeleteDownloadUseCase(context, downloadRepository, deleteLicenseUseCase)
        pauseAllDownloadsUseCase = PauseAllDownloadsUseCase(context, downloadRepository)
        resumeAllDownloadsUseCase = ResumeAllDownloadsUseCase(context, downloadRepository)
        initForceOnSdCardUseCase =
            InitForceOnSdCardUseCase(PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository)
        areDownloadsPausedUseCase = GetAreDownloadsPausedUseCase(downloadRepository)

        // Kept private because its only consumer is the downloadTracker built below.
        getNativeDownloadsListUseCase = GetNativeDownloadsListUseCase(exoPlayerDownloadRepository)
        downloadStatusUseCase = GetDownloadStatusUseCase(
                PlayerDependenciesHolderSingleton.getInstance(context).connectivityManager,
                downloadRepository
        )
        ongoingDownloadsUseCase = GetOngoingDownloadsUseCase(downloadRepository)
        initDownloadWithMobileDataUseCase = InitDownloadWithMobileDataUseCase(downloadRepository)
        // Takes pauseAllDownloadsUseCase and resumeAllDownloadsUseCase, which must already be
        // assigned above.
        checkDownloadConnectivityUseCase = CheckDownloadConnectivityUseCase(
                PlayerDependenciesHolderSingleton.getInstance(context).connectivityManager,
                downloadRepository,
                pauseAllDownloadsUseCase,
                resumeAllDownloadsUseCase
        )
        // Pulls together three repositories and four use cases built earlier: the native list,
        // status, connectivity check and ongoing downloads. Every use case from here down receives
        // this tracker.
        downloadTracker = DownloadTrackerImpl(
                PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository,
                exoPlayerDownloadRepository,
                downloadRepository,
                getNativeDownloadsListUseCase,
                downloadStatusUseCase,
                checkDownloadConnectivityUseCase,
                ongoingDownloadsUseCase
        )
        downloadTrackSelector = DownloadTrackSelectorImpl(context)
        // Needs both downloadTrackSelector and downloadTracker, so it comes after each of them.
        startDownloadUseCase = StartDownloadUseCase(
            context,
            exoPlayerDownloadRepository,
            downloadRepository,
            downloadTrackSelector,
            downloadTracker
        )
        // These three use cases depend only on downloadTracker.
        switchDownloadOnSdCardUseCase = SwitchDownloadOnSdCardUseCase(downloadTracker)
        hasRunningDownloadUseCase = HasRunningDownloadUseCase(downloadTracker)
        hasAnyDownloadUseCase = HasAnyDownloadUseCase(downloadTracker)
        // Combines the tracker with downloadRepository. It is then passed as the last argument of
        // GetInitialDownloadUpdateUseCase.
        createDownloadUpdateUseCase = CreateDownloadUpdateUseCase(downloadTracker, downloadRepository)
        // This needs createDownloadUpdateUseCase and licenseDurationRemainingUseCase, so it
        // must come after both.
        initialDownloadUpdateUseCase = GetInitialDownloadUpdateUseCase(
                downloadTracker,
                licenseRepository,
                licenseDurationRemainingUseCase,
                ongoingDownloadsUseCase,
                createDownloadUpdateUseCase
        )
        // Built last. It draws on the tracker, both the download and license repositories, and the
        // player's exoPlayerRepository and deviceManager.
        downloadMediaProviderUseCase = GetDownloadMediaProviderUseCase(
            downloadTracker,
            downloadRepository,
            licenseRepository,
            PlayerDependenciesHolderSingleton.getInstance(context).exoPlayerRepository,
            PlayerDependenciesHolderSingleton.getInstance(context).deviceManager
        )
    }
}
