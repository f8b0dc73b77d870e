/*
 * Fetches the replay page from the network only and maps it to the app model by filling in
 * AbstractNetworkTask's hooks. Nothing local is read or stored, and transformResponse hands off to
 * the owning repository's converter. Every dependency comes through the repository, so the task
 * keeps no state beyond its constructor arguments.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.ReplayPage
import fr.fenroren.ocs.core.remote.dto.contents.replay.ReplayPageDto
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class FetchReplayPageTask constructor(
    private val repo: ReplayRepositoryImpl,
    private val platforms: Platforms,
    private val appVersion: String
) :
    AbstractNetworkTask<ReplayPageDto, ReplayPage>() {

    override suspend fun loadFromLocale(): ReplayPage? {
        return null
    }

    override suspend fun createCallAsync(): Response<ReplayPageDto> {
        // Runs the API request on the IO dispatcher, passing a user agent and a platform id built
        // from the request helper, platforms and appVersion.
        return withContext(Dispatchers.IO) {
            repo.apiServices.fetchReplayContents(
                getUserAgent(),
                getPlatformId(
                    repo.requestHelper,
                    platforms,
                    appVersion
                )
            )
        }
    }

    override fun shouldLoadFromLocale(): Boolean {
        return false
    }

    override suspend fun transformResponse(response: ReplayPageDto): ReplayPage {
        return repo.replayConverter.convertDtoToModel(response)
    }

    override suspend fun saveApiResults(item: ReplayPageDto) {
    }
}
