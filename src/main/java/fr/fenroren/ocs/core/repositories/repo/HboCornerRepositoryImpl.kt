/*
 * Fetches the HBO corner page from a full URL and returns it as an Output. It builds a one-off
 * AbstractNetworkTask for each call. That task requests the page on the IO dispatcher and converts
 * the DTO to HboCornerPage, and execute() yields the result. Saving and local loading are no-ops.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerPage
import fr.fenroren.ocs.core.remote.dto.contents.hbo.HboCornerPageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerPageConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class HboCornerRepositoryImpl(
    private val apiServices: ApiServices,
    private val hboCornerPageConverter: HboCornerPageConverter,
    private val requestHelper: RequestHelper,
    private val logger: Logger,
) : HboCornerRepository {
    override suspend fun fetchHboCorner(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<HboCornerPage> {
        return object :
            AbstractNetworkTask<HboCornerPageDto, HboCornerPage>() {

            /**
             * Unlike the contents-list task, this override declares a nullable Response.
             */
            override suspend fun createCallAsync(): Response<HboCornerPageDto>? {
                return withContext(Dispatchers.IO) {
                    // Here the URL is the last argument, after the user agent and platform id.
                    // This order must match ApiServices.fetchHboCorner and differs from the
                    // contents-list call.
                    apiServices.fetchHboCorner(getUserAgent(), getPlatformId(requestHelper, platforms, appVersion), completeUrl)
                }
            }

            override suspend fun transformResponse(response: HboCornerPageDto): HboCornerPage {
                // The converter gets only the DTO, not completeUrl.
                return hboCornerPageConverter.convertDtoToModel(response)
            }

            // Results are not cached locally
            override suspend fun saveApiResults(item: HboCornerPageDto) {
            }

            override suspend fun loadFromLocale(): HboCornerPage? {
                return null
            }

            /**
             * With false here and null from loadFromLocale, no stored page is used instead of the
             * network result.
             */
            override fun shouldLoadFromLocale(): Boolean {
                return false
            }

        }.execute()
    }
}
