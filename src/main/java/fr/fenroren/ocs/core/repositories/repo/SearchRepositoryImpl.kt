/*
 * Answers search requests by creating a new FetchSearchListTask on each call and returning what
 * its execute produces. apiServices, contentsListConverter and requestHelper stay public because
 * the task reads them through its repo reference.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.ContentsListConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

class SearchRepositoryImpl(
    val apiServices: ApiServices,
    val contentsListConverter: ContentsListConverter,
    val requestHelper: RequestHelper,
    private val logger: Logger
) : SearchRepository {

    override suspend fun fetchSearchList(
        platforms: Platforms,
        appVersion: String,
        completeUrl: String
    ): Output<ContentPage.ContentsList> {
        // The argument order differs from the interface: the task takes completeUrl before
        // platforms and appVersion.
        return FetchSearchListTask(
            this,
            completeUrl,
            platforms, appVersion,
        ).execute()
    }
}
