/*
 * Turns a raw error response string into a ProfileApiError through the converter; the result is
 * nullable, so callers must handle null.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.models.profiles.ProfileApiError
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileErrorConverter

class ConvertProfileErrorUseCase(
    private val profileErrorConverter: ProfileErrorConverter,
) {
    fun execute(errorResponse: String): ProfileApiError? =
        profileErrorConverter.convertFromStringToModel(errorResponse)
}
