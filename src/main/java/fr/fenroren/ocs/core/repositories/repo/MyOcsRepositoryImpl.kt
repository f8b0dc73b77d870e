/*
 * Fetches the MyOcsPage for the user's selected profile straight from the API, with no local copy.
 * The single AbstractNetworkTask builds its request from the bearer token and profile id that
 * UserRepository holds locally, and reads both at call time. It saves nothing and loads nothing
 * locally. Its only work on the response is turning the DTO into a MyOcsPage through
 * MyOcsConverter.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsPage
import fr.fenroren.ocs.core.remote.dto.contents.myocs.MyOcsPageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.myocs.MyOcsConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class MyOcsRepositoryImpl(
    private val apiServices: ApiServices,
    private val userRepository: UserRepository,
    private val myOcsConverter: MyOcsConverter,
    private val requestHelper: RequestHelper,
    private val urlHelper: UrlHelper,
    private val logger: Logger
) : MyOcsRepository {

    override suspend fun fetchMyOcsPage(
        platforms: Platforms,
        appVersion: String
    ): Output<MyOcsPage> {
        val networkTask =
            object : AbstractNetworkTask<MyOcsPageDto, MyOcsPage>() {

                override suspend fun createCallAsync(): Response<MyOcsPageDto> =
                    withContext(Dispatchers.IO) {
                        // The auth argument is the literal prefix "bearertoken " followed by the
                        // stored token, and the profile id is URL-encoded before it is sent.
                        apiServices.fetchMyOcs(
                            getUserAgent(),
                            getPlatformId(requestHelper, platforms, appVersion),
                            "bearertoken " + userRepository.getLocaleBearerToken(),
                            urlHelper.urlEncode(userRepository.getLocaleSelectedProfileId())
                        )
                    }

                override fun shouldLoadFromLocale() = false

                // Returns null rather than a page, since shouldLoadFromLocale declines the local
                // path.
                override suspend fun loadFromLocale() = null

                // Nothing from the response is persisted, so no page is ever stored locally by
                // this repository.
                override suspend fun saveApiResults(item: MyOcsPageDto) {
                }

                // The returned page comes solely from converting the response DTO.
                override suspend fun transformResponse(response: MyOcsPageDto) =
                    myOcsConverter.convertDtoToModel(response)
            }
        return networkTask.execute()
    }
}
