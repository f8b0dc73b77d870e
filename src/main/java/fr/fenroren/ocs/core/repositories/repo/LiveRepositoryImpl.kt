/*
 * Fetches a live page over the network and converts it to a model. fetchLivePage builds a one-off
 * AbstractNetworkTask. Its call runs on the IO dispatcher with the platform id from platforms and
 * appVersion and the caller's completeUrl, LiveConverter maps the DTO, and execute() produces the
 * Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LivePage
import fr.fenroren.ocs.core.remote.dto.contents.live.LivePageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.live.LiveConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class LiveRepositoryImpl(
    val apiServices: ApiServices,
    val liveConverter: LiveConverter,
    val requestHelper: RequestHelper,
    private val logger: Logger
) : LiveRepository {
    override suspend fun fetchLivePage(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<LivePage> {
        return object : AbstractNetworkTask<LivePageDto, LivePage>() {
            /**
             * The Retrofit Response is handed to the task unopened, so the task decides what to do
             * with its status and body.
             */
            override suspend fun createCallAsync(): Response<LivePageDto>? = withContext(Dispatchers.IO) {
                apiServices.fetchLiveContents(
                    userAgent,
                    requestHelper.getPlatformId(platforms, appVersion),
                    completeUrl
                )
            }

            /**
             * Together with shouldLoadFromLocale returning false and saveApiResults storing
             * nothing, this gives the task no cached page, so the page comes only from the network
             * call.
             */
            override suspend fun loadFromLocale(): LivePage? = null

            override suspend fun saveApiResults(item: LivePageDto) = Unit

            override fun shouldLoadFromLocale(): Boolean = false

            override suspend fun transformResponse(response: LivePageDto): LivePage =
                liveConverter.convertDtoToModel(response)
        }.execute()
    }
}
