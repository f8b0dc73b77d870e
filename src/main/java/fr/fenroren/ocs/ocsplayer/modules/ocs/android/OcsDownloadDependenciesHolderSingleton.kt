/*
 * Builds and holds the objects this module's download feature needs. It layers this module's
 * database, converters and use cases on top of three shared holders: the player holder, the
 * generic downloads holder and the OcsPlayer holder. Construction follows declaration order: the
 * shared holders first, then the converters, then the database, DAO and repository, then the use
 * cases that take them, and last the init block that installs a notification builder. Several
 * members are not built here; their getters forward to the shared holders on every access. One
 * instance is kept in the companion object and returned to every later caller.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.PlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.NotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetAreDownloadsPausedUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetInitialDownloadUpdateUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasAnyDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.HasRunningDownloadUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.CheckDownloadConnectivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.DownloadMetaDataConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.OcsPlayerContentConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.ModuleOcsDatabase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.notifications.CustomNotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepositoryImpl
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
 * OcsDownload dependencies holder singleton implementation.
 * Serve as a package level dependency injection container for the downloads service.
 *
 * @param context Android context
 */
internal class OcsDownloadDependenciesHolderSingleton private constructor(
    context: Context
) : OcsDownloadDependenciesHolder {

    /**
     * The three shared holders must stay declared above every initialiser that reads them. Kotlin
     * runs property initialisers in declaration order, so a use case moved above these lines would
     * read a holder before it is assigned.
     */
    private val playerDependenciesHolder = PlayerDependenciesHolderSingleton.getInstance(context)
    private val downloadDependenciesHolder = DownloadDependenciesHolderSingleton.getInstance(context)
    private val ocsPlayerDependenciesHolder = OcsPlayerDependenciesHolderSingleton.getInstance(context)

    private val downloadMetaDataConverter = DownloadMetaDataConverter()
    /**
     * One converter instance serves the prepare-for-download, downloads-header and
     * latest-downloads use cases. It needs the player holder's ExoPlayer repository, so it must
     * come after playerDependenciesHolder.
     */
    private val ocsPlayerContentConverter = OcsPlayerContentConverter(
        context = context,
        exoPlayerRepository = playerDependenciesHolder.exoPlayerRepository
    )

    /**
     * The database yields the DAO, and the DAO backs the single metadata repository. That
     * repository is passed to the save, clean, count, space-check, header and latest-downloads use
     * cases, so all of them read and write the same stored metadata.
     */
    private val moduleOcsDatabase = ModuleOcsDatabase.getDatabase(context)
    private val downloadMetaDataDao = moduleOcsDatabase.downloadMetaDataDao()
    private val downloadMetaDataRepository = DownloadMetaDataRepositoryImpl(
        dao = downloadMetaDataDao,
        converter = downloadMetaDataConverter
    )

    /**
     * This use case combines the API play use case from the OcsPlayer holder with this module's
     * converter and the generic download repository. This is why the OcsPlayer holder has to be
     * fetched before this point.
     */
    override val prepareMediaForDownloadUseCase = PrepareMediaForDownloadUseCase(
        apiPlayUseCase = ocsPlayerDependenciesHolder.apiPlayUseCase,
        ocsPlayerContentConverter = ocsPlayerContentConverter,
        downloadRepository = downloadDependenciesHolder.downloadRepository
    )

    override val saveDownloadMetaDataUseCase = SaveDownloadMetaDataUseCase(
        downloadMetaDataRepository = downloadMetaDataRepository
    )

    /**
     * The clean use case receives both the generic download repository and this module's metadata
     * repository. It can therefore act on both stores together.
     */
    override val cleanDownloadMetaDataUseCase = CleanDownloadMetaDataUseCase(
        downloadRepository = downloadDependenciesHolder.downloadRepository,
        downloadMetaDataRepository = downloadMetaDataRepository
    )

    override val countMovieDownloadUseCase = CountMovieDownloadUseCase(
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        downloadMetaDataRepository = downloadMetaDataRepository
    )

    override val countSeriesDownloadUseCase = CountSeriesDownloadUseCase(
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        downloadMetaDataRepository = downloadMetaDataRepository
    )

    /**
     * The space check draws on three sources: the ExoPlayer repository from the player holder, the
     * download tracker from the downloads holder, and the local metadata repository.
     */
    override val checkDownloadSpaceUseCase = CheckDownloadSpaceUseCase(
        exoPlayerRepository = playerDependenciesHolder.exoPlayerRepository,
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        downloadMetaDataRepository = downloadMetaDataRepository
    )

    /**
     * The header use case takes the most collaborators of any use case here. Besides the tracker,
     * license repository and converter, it receives three use cases already built by the downloads
     * holder, which it reuses rather than building its own copies.
     */
    override val downloadsHeaderUseCase = GetDownloadsHeaderUseCase(
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        licenseRepository = downloadDependenciesHolder.licenseRepository,
        downloadMetaDataRepository = downloadMetaDataRepository,
        ocsPlayerContentConverter = ocsPlayerContentConverter,
        createDownloadUpdateUseCase = downloadDependenciesHolder.createDownloadUpdateUseCase,
        getLicenseDurationRemainingUseCase = downloadDependenciesHolder.licenseDurationRemainingUseCase,
        getOngoingDownloadsUseCase = downloadDependenciesHolder.ongoingDownloadsUseCase
    )

    override val latestDownloadsUseCase = GetLatestDownloadsUseCase(
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        downloadMetaDataRepository = downloadMetaDataRepository,
        licenseRepository = downloadDependenciesHolder.licenseRepository,
        getLicenseDurationRemainingUseCase = downloadDependenciesHolder.licenseDurationRemainingUseCase,
        ocsPlayerContentConverter = ocsPlayerContentConverter
    )

    override val globalDownloadPercentUseCase = GetGlobalDownloadPercentUseCase(
        downloadTracker = downloadDependenciesHolder.downloadTracker,
        sharedPrefsHelper = downloadDependenciesHolder.sharedPrefsHelper,
        getDownloadStatusUseCase = downloadDependenciesHolder.downloadStatusUseCase
    )

    /**
     * The builder is stored on the shared downloads holder, not on this instance. It therefore
     * applies to everything using that holder, and a later call replaces the one set during
     * construction.
     */
    override fun setCustomNotificationBuilder(notificationBuilder: NotificationBuilder) {
        downloadDependenciesHolder.customNotificationBuilder = notificationBuilder
    }

    // The download service builds its notifications with this module's builder (content title,
    // own icon and colour) instead of the default ones.
    init {
        // This block runs after every stored property above it has been initialised. The members
        // declared below are getter-only and have no backing fields, so their position relative to
        // this block does not matter.
        setCustomNotificationBuilder(CustomNotificationBuilder(context))
    }

    /**
     * These getters read the downloads holder's current value on each access instead of caching it
     * here.
     */
    override val areDownloadsPausedUseCase: GetAreDownloadsPausedUseCase
        get() = downloadDependenciesHolder.areDownloadsPausedUseCase

    override val initialDownloadUpdateUseCase: GetInitialDownloadUpdateUseCase
        get() = downloadDependenciesHolder.initialDownloadUpdateUseCase

    override val hasRunningDownloadUseCase: HasRunningDownloadUseCase
        get() = downloadDependenciesHolder.hasRunningDownloadUseCase

    override val hasAnyDownloadUseCase: HasAnyDownloadUseCase
        get() = downloadDependenciesHolder.hasAnyDownloadUseCase

    override val checkDownloadConnectivityUseCase: CheckDownloadConnectivityUseCase
        get() = downloadDependenciesHolder.checkDownloadConnectivityUseCase

    /**
     * The DRM, device manager and main scope come from the player holder. The download feature
     * therefore shares the same instances as playback.
     */
    override val widevineDrm: WidevineDrm
        get() = playerDependenciesHolder.widevineDrm

    override val deviceManager: DeviceManager
        get() = playerDependenciesHolder.deviceManager

    override val mainScope: CoroutineScope
        get() = playerDependenciesHolder.mainScope


    /**
     * Only the first context passed to getInstance is used to build the holder. Later calls ignore
     * their context and return the stored instance.
     */
    companion object {
        // For Singleton instantiation
        private var instance: OcsDownloadDependenciesHolder? = null

        /**
         * The return type is the interface, because the elvis expression joins the nullable
         * interface-typed field with the concrete class.
         */
        fun getInstance(context: Context) =
            instance ?: OcsDownloadDependenciesHolderSingleton(context).also {
                instance = it
            }
    }
}
