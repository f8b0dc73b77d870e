/*
 * When invoked, passes a translated cast destination to the view model's remote-switch LiveData. A
 * null destination or any non-cast destination is ignored.
 */
package fr.fenroren.ocs.player.viewmodels

import fr.fenroren.ocs.core.domain.destinations.Destination

class SwitchPlayBackToRemoteAction(
    private val viewModel: AndroidPlayerViewModel,
    private val castDestinationTranslated: Destination?,
) {
    fun invoke() {
        if (castDestinationTranslated != null && castDestinationTranslated is Destination.PlayContentDestination.CastDestination) {
            viewModel._switchToRemoteDestinationLiveData.value= castDestinationTranslated
        }
    }
}
