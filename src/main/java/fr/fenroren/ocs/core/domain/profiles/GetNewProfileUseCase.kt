package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.repo.UserRepository

/**
 * Gives the blank profile the creation screen starts from: no id, name or avatar yet, an adult
 * profile, and the download settings currently stored on the device.
 */
class GetNewProfileUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger
) {

    private val LOG_TAG = GetNewProfileUseCase::class.java.name

    suspend fun execute(): Profile {
        logger.d(LOG_TAG, "New profile")
        return Profile(
            "",
            "",
            "",
            false,
            userRepository.getLocaleDownloadBitrateKey(),
            userRepository.getLocaleAllowDownloadWithMobileData(),
            userRepository.getLocaleAllowDownloadOnSdCard(),
            "",
            false,
            "",
            ""
        )
    }
}
