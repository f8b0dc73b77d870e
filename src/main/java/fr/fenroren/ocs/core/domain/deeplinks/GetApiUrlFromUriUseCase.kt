package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

/**
 * Use case to get the ocs deeplink API URI
 *
 */
class GetApiUrlFromUriUseCase (private val baseUrlsRepository: BaseUrlsRepository,
                               private val deeplinkHelper: DeeplinkHelper
){

    /**
     * Execute the use case to fetch deeplink URL
     *
     * @param uri : the deeplink uri
     * @return the route to fetch api data
     */
    suspend fun execute(uri: Uri) = StringBuilder()
            .append(baseUrlsRepository.getLocaleApiBaseUrl()).append(deeplinkHelper.getApiUrl(uri)).toString()

}
