package fr.fenroren.ocs.core.domain.deeplinks

import android.os.Bundle
import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the extras that reopen the user's own page (my programs) when the user retries after an error
 */
class CreateMyOcsRetryBundleUseCase {

    fun execute(): Bundle = Destination.HomePageDestination.Builder().forMyOcsPageRedirection().toExtra()
}
