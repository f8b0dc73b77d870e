/*
 * Serves the replay page by building a fresh FetchReplayPageTask on each call and returning its
 * execute result. The API service, converter and request helper are public because the task
 * reaches them through this repository.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.ReplayPage
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.replay.ReplayConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

class ReplayRepositoryImpl(
    val apiServices: ApiServices,
    val replayConverter: ReplayConverter,
    val requestHelper: RequestHelper,
    private val logger: Logger
) : ReplayRepository {

    override suspend fun fetchReplayPage(
        platforms: Platforms,
        appVersion: String,
    ):
            Output<ReplayPage> {
        return FetchReplayPageTask(
            this,
            platforms,
            appVersion
        ).execute()
    }
}
