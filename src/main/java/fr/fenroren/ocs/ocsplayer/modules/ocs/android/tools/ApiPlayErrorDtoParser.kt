/*
 * Turns a raw error body into an ApiPlayErrorDto with Gson, logging failures and returning an
 * empty DTO instead of throwing.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools

import com.google.gson.Gson

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.ApiPlayErrorDto

class ApiPlayErrorDtoParser {
    fun parse(raw: String, gson: Gson): ApiPlayErrorDto {
        return try {
            // A malformed body throws here; the catch logs it and returns a default DTO, so
            // callers get an object rather than an exception.
            gson.fromJson(raw, ApiPlayErrorDto::class.java)
        } catch (e: Exception) {
            Logger.e(ConstantsOcs.LOG_TAG, e.message ?: ConstantsOcs.LOG_ERROR_EMPTY_MESSAGE, e)
            ApiPlayErrorDto()
        }
    }
}
