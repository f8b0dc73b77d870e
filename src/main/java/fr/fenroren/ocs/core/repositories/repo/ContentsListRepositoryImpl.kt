/*
 * Fetches one contents-list page from a full URL and returns it as an Output. Each call builds a
 * one-off AbstractNetworkTask that captures the call's arguments. Its createCallAsync sends the
 * request, transformResponse turns the DTO into the model, and execute() produces the result. The
 * local save and load hooks do nothing, so no page is kept between calls.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.ContentsListConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class ContentsListRepositoryImpl(
    private val apiServices: ApiServices,
    private val contentsListConverter: ContentsListConverter,
    private val requestHelper: RequestHelper,
    private val logger: Logger,
) : ContentsListRepository {
    override suspend fun fetchContentsList(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<ContentPage.ContentsList> {
        return object :
            AbstractNetworkTask<ContentPageDto.ContentsListDto, ContentPage.ContentsList>() {
            override suspend fun createCallAsync(): Response<ContentPageDto.ContentsListDto> {
                // The request runs on the IO dispatcher, so the suspending caller's thread is not
                // blocked by the network call.
                return withContext(Dispatchers.IO) {
                    // The URL comes first here, then the user agent, then the platform id built
                    // from platforms and appVersion. This order must match
                    // ApiServices.fetchContentsList.
                    apiServices.fetchContentsList(
                        completeUrl,
                        getUserAgent(),
                        getPlatformId(requestHelper, platforms, appVersion)
                    )
                }
            }

            override suspend fun transformResponse(response: ContentPageDto.ContentsListDto): ContentPage.ContentsList {
                // completeUrl is passed to the converter along with the DTO, so the model can
                // carry the URL it was loaded from.
                return contentsListConverter.convertDtoToModel(completeUrl, response)
            }

            // Results are not cached locally
            override suspend fun saveApiResults(item: ContentPageDto.ContentsListDto) {
            }

            override suspend fun loadFromLocale(): ContentPage.ContentsList? {
                return null
            }

            /**
             * Returning false together with the null loadFromLocale means no cached page is
             * offered in place of the network result.
             */
            override fun shouldLoadFromLocale(): Boolean {
                return false
            }

        }.execute()
    }
}
