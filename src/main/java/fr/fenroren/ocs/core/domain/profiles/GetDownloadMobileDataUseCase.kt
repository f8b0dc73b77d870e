/*
 * Reads the locally stored user setting that allows downloads over mobile data, as a Boolean.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetDownloadMobileDataUseCase (
    private val userRepository: UserRepository
) {
    suspend fun execute(): Boolean {
        return userRepository.getLocaleAllowDownloadWithMobileData()
    }
}
