/*
 * Applies an edited profile's download bitrate, SD-card and mobile-data choices locally, then
 * sends the profile through the repository. The same Output object the repository returns is
 * handed back, so callers see success or error exactly as produced. On error only, the failure
 * becomes an OCS error with the profile API origin and is reported through the tracking manager
 * passed by the caller.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

/**
 * Update the current user profile.
 *
 * - store the profile's download settings locally
 * - call profilesRepository.putAndSetProfile(profile)
 * - track the error if the call fails
 */
class PutProfileUseCase(
  private val profilesRepository: ProfilesRepository,
  private val setLocaleDownloadBitrateUseCase: SetLocaleDownloadBitrateUseCase,
  private val setLocaleDownloadSdCardUseCase: SetLocaleDownloadSdCardUseCase,
  private val setLocaleDownloadMobileDataUseCase: SetLocaleDownloadMobileDataUseCase,
  private val logger: Logger,
  private val ocsErrorFactory: OcsErrorFactory
) {

  suspend fun execute(
    platforms: Platforms,
    appVersion: String,
    newProfile: Profile,
    ocsDownloadSupervisor: OcsDownloadSupervisor,
    trackingManager: TrackingManager
  ): Output<Profile> {
    // Local settings are written before the remote call and are not reverted, so they stay applied
    // even when the put fails.
    setLocaleDownloadBitrateUseCase.execute(newProfile.downloadBitrateKey)
    setLocaleDownloadSdCardUseCase.execute(newProfile.allowDownloadOnSdCard, ocsDownloadSupervisor)
    setLocaleDownloadMobileDataUseCase.execute(newProfile.allowDownloadWithMobileData, ocsDownloadSupervisor)
    val putProfileOutput = profilesRepository.putAndSetProfile(platforms, appVersion, newProfile)

    if (putProfileOutput is Output.Error) {
      // The last two arguments are passed as empty strings, and tracking below uses the fixed
      // label "undefined".
      val ocsError = ocsErrorFactory.getOcsError(
        platforms,
        OcsErrorFactory.ErrorOrigin.API_PROFILE,
        putProfileOutput.errorCode,
        putProfileOutput.errorResponse,
        putProfileOutput.exception,
        "",
        ""
      )

      trackingManager.trackError(ocsError, "undefined")
    }
    return putProfileOutput
  }

}
