package fr.fenroren.ocs.core.remote.server

import fr.fenroren.ocs.core.remote.dto.OttTokenDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/**
 * Interface that is implemented by Retrofit for secured api services.
 *
 * Each methods in this interface correspond to an HTTP request
 * that will be performed when called.
 */
interface ApiServicesSecured {

    /**
     * @param userAgent the user agent
     * @param platformId the platform ID
     * @param url the complete url of the request
     *
     * @return an OttToken model
     */
    @GET
    suspend fun fetchOttToken(@Header("User-Agent") userAgent: String,
                              @Header("X-Platform-ID") platformId: String,
                              @Url url: String): Response<OttTokenDto>
}
