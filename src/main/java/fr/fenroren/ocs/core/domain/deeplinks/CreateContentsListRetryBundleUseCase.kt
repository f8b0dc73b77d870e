package fr.fenroren.ocs.core.domain.deeplinks

import android.os.Bundle
import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the extras that reopen the contents list at [url] when the user retries after an error
 */
class CreateContentsListRetryBundleUseCase {

    fun execute(url: String): Bundle = Destination.HomePageDestination.Builder().forListPageRedirection(url).toExtra()
}
