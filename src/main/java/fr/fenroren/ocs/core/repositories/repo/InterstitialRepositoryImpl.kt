/*
 * Fetches the interstitials for a platform from the API, converts them to models, and keeps the id
 * of the consumed interstitial in shared preferences. fetchInterstitial builds a one-off
 * AbstractNetworkTask. Its call runs on the IO dispatcher with a platform id derived from
 * platforms and appVersion, InterstitialConverter maps the DTO list, and execute() yields the
 * Output. setConsumedInterstitialId and getLocaleConsumedInterstitialId read and write the same
 * sharedPrefsHelper.interstitialId property, so a read returns the last id written through it.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.remote.dto.interstitials.InterstitialDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.InterstitialConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InterstitialRepositoryImpl(
    val apiServices: ApiServices,
    val interstitialConverter: InterstitialConverter,
    private val sharedPrefsHelper: SharedPrefsHelper,
    val requestHelper: RequestHelper,
    private val logger: Logger,
) : InterstitialRepository {

    override suspend fun fetchInterstitial(platforms: Platforms, appVersion: String): Output<List<Interstitial>> {
        return object : AbstractNetworkTask<List<InterstitialDto>, List<Interstitial>>() {
            /**
             * withContext moves the API call off the caller's dispatcher onto IO.
             */
            override suspend fun createCallAsync() = withContext(Dispatchers.IO) {
                apiServices.fetchInterstitials(
                    userAgent,
                    requestHelper.getPlatformId(platforms, appVersion)
                )
            }

            override suspend fun transformResponse(response: List<InterstitialDto>): List<Interstitial> =
                interstitialConverter.convertDtosToModels(response)

            /**
             * This returns false, loadFromLocale returns null and saveApiResults is empty, so the
             * task gets no stored list to fall back on.
             */
            override fun shouldLoadFromLocale(): Boolean = false

            override suspend fun loadFromLocale(): List<Interstitial>? = null
            override suspend fun saveApiResults(item: List<InterstitialDto>) {}

        }.execute()
    }

    override suspend fun setConsumedInterstitialId(interstitialId: String) {
        sharedPrefsHelper.interstitialId = interstitialId
    }

    override suspend fun getLocaleConsumedInterstitialId(): String {
        return sharedPrefsHelper.interstitialId
    }

}
