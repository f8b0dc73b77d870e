/*
 * Runs a search request against a caller-given URL and converts the returned contents list, as a
 * network-only AbstractNetworkTask. shouldLoadFromLocale returns false, loadFromLocale returns
 * null and saveApiResults stores nothing, so each result comes straight from the API response.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class FetchSearchListTask constructor(
    private val repo: SearchRepositoryImpl,
    private val completeUrl: String,
    private val platforms: Platforms,
    private val appVersion: String
) :
    AbstractNetworkTask<ContentPageDto.ContentsListDto, ContentPage.ContentsList>() {

    override suspend fun loadFromLocale(): ContentPage.ContentsList? {
        return null
    }

    override suspend fun createCallAsync(): Response<ContentPageDto.ContentsListDto> {
        // Uses the IO dispatcher for the request; completeUrl goes first, then the user agent and
        // the platform id built from the request helper, platforms and appVersion.
        return withContext(Dispatchers.IO) {
            repo.apiServices.fetchSearchList(
                completeUrl,
                getUserAgent(),
                getPlatformId(
                    repo.requestHelper,
                    platforms, appVersion
                ),

                )
        }
    }

    override fun shouldLoadFromLocale(): Boolean {
        return false
    }

    override suspend fun transformResponse(response: ContentPageDto.ContentsListDto): ContentPage.ContentsList {
        // completeUrl is passed on with the DTO, so the converter also receives the address the
        // list was fetched from.
        return repo.contentsListConverter.convertDtoToModel(completeUrl, response)
    }

    override suspend fun saveApiResults(item: ContentPageDto.ContentsListDto) {
    }
}
