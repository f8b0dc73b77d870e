package fr.fenroren.ocs.core.domain.deeplinks

import android.os.Bundle
import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the extras that reopen the TV schedule page when the user retries after an error
 */
class CreateScheduleTvRetryBundleUseCase {

    fun execute(): Bundle = Destination.HomePageDestination.Builder().forScheduleTvPageRedirection().toExtra()
}
