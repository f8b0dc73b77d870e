/*
 * Declares fetching the interstitial list for a platform and app version. It also declares reading
 * and writing the id of the interstitial already consumed.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.repositories.Output

interface InterstitialRepository {

    suspend fun fetchInterstitial(platforms: Platforms, appVersion: String): Output<List<Interstitial>>

    /**
     * Returns a plain String rather than an Output, so this read has no error case.
     */
    suspend fun getLocaleConsumedInterstitialId(): String

    suspend fun setConsumedInterstitialId(interstitialId: String)

}
