/*
 * Loads a content page by building a one-off AbstractNetworkTask and running its execute.
 * createCallAsync calls ApiServices on the IO dispatcher with the URL, a user agent, a platform id
 * and the stored detailed-features setting. transformResponse then picks a converter by the DTO's
 * subtype. Local storage plays no part: shouldLoadFromLocale is false, loadFromLocale yields null
 * and saveApiResults stores nothing.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.ContentsListConverter
import fr.fenroren.ocs.core.repositories.converters.contents.magazines.MagazineConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeriesConverter
import fr.fenroren.ocs.core.repositories.converters.contents.unitary.UnitaryConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

class ContentPageRepositoryImpl(
    private val apiServices: ApiServices,
    private val unitaryConverter: UnitaryConverter,
    private val seriesConverter: SeriesConverter,
    private val magazineConverter: MagazineConverter,
    private val contentsListConverter: ContentsListConverter,
    private val requestHelper: RequestHelper,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val logger: Logger
) : ContentPageRepository {
    /**
     * The same url string is both the request target and an argument to the contents-list
     * converter, so any change to it affects both.
     */
    override suspend fun fetchContentPage(
        url: String,
        platforms: Platforms,
        appVersion: String
    ): Output<ContentPage> {
        return object : AbstractNetworkTask<ContentPageDto, ContentPage>() {
            override suspend fun createCallAsync(): Response<ContentPageDto> {
                // withContext runs the Retrofit call on the IO dispatcher, so the caller's
                // dispatcher is not blocked while the request is in flight.
                return withContext(Dispatchers.IO) {
                    apiServices.fetchContentPage(
                        url,
                        getUserAgent(),
                        getPlatformId(
                            requestHelper,
                            platforms,
                            appVersion
                        ),
                        detailedFeatures = sharedPrefsHelper.detailedFeatures
                    )
                }
            }

            override suspend fun transformResponse(response: ContentPageDto): ContentPage {
                // The when has no else branch, so it must cover every ContentPageDto subtype; a
                // new subtype will not compile until it gets a branch here. UnknownPageDto becomes
                // the UnknownPage object instead of an error.
                return when (response) {
                    is ContentPageDto.UnitaryPageDto -> unitaryConverter.convertDtoToModel(response)
                    is ContentPageDto.SeriesPageDto -> seriesConverter.convertDtoToModel(response)
                    is ContentPageDto.MagazinePageDto -> magazineConverter.convertDtoToModel(response)
                    is ContentPageDto.ContentsListDto -> contentsListConverter.convertDtoToModel(
                        url,
                        response
                    )

                    is ContentPageDto.UnknownPageDto -> ContentPage.UnknownPage
                }
            }

            override fun shouldLoadFromLocale(): Boolean {
                return false
            }

            override suspend fun loadFromLocale(): ContentPage? {
                return null
            }

            override suspend fun saveApiResults(item: ContentPageDto) {
                // Nothing to do on ContentPage
            }
        }
            .execute()
    }
}
