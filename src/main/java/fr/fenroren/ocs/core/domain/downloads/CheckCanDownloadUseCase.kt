/*
 * Decides whether a new download may start by running checks in a fixed order: authentication,
 * network, the mobile-data preference, storage space, then a per-category count limit. It returns
 * the first failure as a status. Storage space and current download counts come only from the
 * supervisor the caller passes in, so the answer reflects that object's state at call time. On
 * success the result also carries the free-space percentages and, for movies or series, a count
 * that includes the download being checked.
 */
package fr.fenroren.ocs.core.domain.downloads

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckDownloadSpaceUseCase

class CheckCanDownloadUseCase(
    private val connectivityManager: ConnectivityManager,
    private val userRepository: UserRepository,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val logger: Logger,
) {
    /**
     * The first failing check decides the status, so a user who is both logged out and offline
     * gets KO_UNAUTHENTICATED; reordering these checks changes which status callers see.
     */
    suspend fun execute(
        platforms: Platforms,
        contentCategory: ContentCategory,
        estimatedDownloadBytes: Long,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ): CheckCanDownloadResult {
        if (!getAuthStatusUseCase.execute(platforms)) {
            return CheckCanDownloadResult(
                status = CheckCanDownloadStatus.KO_UNAUTHENTICATED
            )
        }

        if (!connectivityManager.isConnected) {
            return CheckCanDownloadResult(
                status = CheckCanDownloadStatus.KO_NO_NETWORK
            )
        }

        // The stored preference is negated here: when it returns false and the device is on mobile
        // data, the download is refused with KO_NO_MOBILE_DATA_PERMISSION.
        val allowMobileDownload = !userRepository.getLocaleAllowDownloadWithMobileData()
        if (allowMobileDownload && connectivityManager.isMobileDataConnected) {
            return CheckCanDownloadResult(
                status = CheckCanDownloadStatus.KO_NO_MOBILE_DATA_PERMISSION
            )
        }

        val resultCheckDownloadSpace = ocsDownloadSupervisor.checkDownloadSpace(estimatedDownloadBytes)
        // The space status itself carries the before and after percentages, which are copied into
        // the KO_NO_SPACE result and reused by every OK result below.
        if (resultCheckDownloadSpace == CheckDownloadSpaceUseCase.Status.NO_SPACE_AVAILABLE) {
            return CheckCanDownloadResult(
                status = CheckCanDownloadStatus.KO_NO_SPACE,
                freePercentBeforeDownload = resultCheckDownloadSpace.freePercentBeforeDownload,
                freePercentAfterDownload = resultCheckDownloadSpace.freePercentAfterDownload,
            )
        }

        if (contentCategory == ContentCategory.MOVIE) {
            val moviesDownloadsCount = ocsDownloadSupervisor.getCountMovieDownload()
            // Space is checked before this limit, so a full device reports KO_NO_SPACE even when
            // the movie limit is also reached.
            if (moviesDownloadsCount >= Constants.DEFAULT_CONF_MOVIES_MAX_COUNT) {
                return CheckCanDownloadResult(
                    status = CheckCanDownloadStatus.KO_LIMIT_MOVIES_REACHED
                )
            } else {
                // The returned count includes this download: with 3 movies already counted and the
                // limit not reached, moviesCount is 4.
                return CheckCanDownloadResult(
                    status = CheckCanDownloadStatus.OK,
                    freePercentBeforeDownload = resultCheckDownloadSpace.freePercentBeforeDownload,
                    freePercentAfterDownload = resultCheckDownloadSpace.freePercentAfterDownload,
                    moviesCount = moviesDownloadsCount + 1
                )
            }
        } else if (contentCategory == ContentCategory.SERIES) {
            val seriesDownloadsCount = ocsDownloadSupervisor.getCountSeriesDownload()
            if (seriesDownloadsCount >= Constants.DEFAULT_CONF_SERIES_MAX_COUNT) {
                return CheckCanDownloadResult(
                    status = CheckCanDownloadStatus.KO_LIMIT_SERIES_REACHED,
                )
            } else {
                // seriesCount likewise counts this download, while moviesCount stays at its
                // default 0 in series results.
                return CheckCanDownloadResult(
                    status = CheckCanDownloadStatus.OK,
                    freePercentBeforeDownload = resultCheckDownloadSpace.freePercentBeforeDownload,
                    freePercentAfterDownload = resultCheckDownloadSpace.freePercentAfterDownload,
                    seriesCount = seriesDownloadsCount + 1
                )
            }
        } else {
            // Other categories have no download count limit
            return CheckCanDownloadResult(
                status = CheckCanDownloadStatus.OK,
                freePercentBeforeDownload = resultCheckDownloadSpace.freePercentBeforeDownload,
                freePercentAfterDownload = resultCheckDownloadSpace.freePercentAfterDownload,
            )
        }
    }

    private val LOG_TAG = CheckCanDownloadUseCase::class.java.name

    /**
     * Every value except OK names the check that refused the download.
     */
    enum class CheckCanDownloadStatus {
        KO_UNAUTHENTICATED,
        KO_NO_MOBILE_DATA_PERMISSION,
        KO_NO_NETWORK,
        KO_LIMIT_MOVIES_REACHED,
        KO_LIMIT_SERIES_REACHED,
        KO_NO_SPACE,
        OK,
    }

    /**
     * Results built by the earlier refusals keep these defaults, so zero percentages or counts
     * there mean the value was never computed, not that storage is empty.
     */
    data class CheckCanDownloadResult(
        val status: CheckCanDownloadStatus,
        val freePercentBeforeDownload: Float = 0f,
        val freePercentAfterDownload: Float = 0f,
        val moviesCount: Int = 0,
        val seriesCount: Int = 0,
    )
}
