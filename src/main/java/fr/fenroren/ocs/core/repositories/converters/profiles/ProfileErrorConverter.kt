/*
 * Parses a raw JSON error body with Gson into a ProfileApiError, logging and returning null if
 * parsing fails.
 */
package fr.fenroren.ocs.core.repositories.converters.profiles

import com.google.gson.Gson

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.profiles.ProfileApiError
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileApiErrorDto

class ProfileErrorConverter(private val logger: Logger) {

    private val LOG_TAG = ProfileErrorConverter::class.java.name

    private val gson: Gson = Gson()

    fun convertFromStringToModel(errorRawMessage: String): ProfileApiError? {
        return try {
            val profileApiErrorDto =
                gson.fromJson(errorRawMessage, ProfileApiErrorDto::class.java)

            // An empty body makes Gson return null, so the property access below throws and the
            // catch turns that into null. A missing message becomes "".
            ProfileApiError(
                error = profileApiErrorDto.error,
                message = profileApiErrorDto.message ?: ""
            )
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message ?: "", e)
            null
        }
    }
}
