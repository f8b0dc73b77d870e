/*
 * Wraps each API call result as either a success or an error.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.AbstractApiResultDto

sealed class Output<out T: AbstractApiResultDto> {
    data class Success<T: AbstractApiResultDto>(val result: T?) : Output<T>()
    /**
     * Being Output<Nothing> with covariant T, one Error fits any Output type.
     */
    data class Error(val errorCode: Int, val errorResponse: String, val exception: Exception? = null) : Output<Nothing>()
}
