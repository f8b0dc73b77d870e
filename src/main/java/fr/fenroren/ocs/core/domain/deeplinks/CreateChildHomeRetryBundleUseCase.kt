package fr.fenroren.ocs.core.domain.deeplinks

import android.os.Bundle
import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the extras that reopen the child home page when the user retries after an error
 */
class CreateChildHomeRetryBundleUseCase {

    fun execute(): Bundle = Destination.HomePageDestination.Builder().forReplayPageRedirection(true).toExtra()
}
