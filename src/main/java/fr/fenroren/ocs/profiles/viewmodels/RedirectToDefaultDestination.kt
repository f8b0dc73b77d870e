/*
 * Runs the default-destination lookup on the view model's ioScope and publishes its result to the
 * destination LiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import kotlinx.coroutines.async

suspend fun AbstractProfileViewModel.redirectToDefaultDestination(
    getDefaultDestinationUseCase: GetDefaultDestinationUseCase
) {
    // Awaiting the IO coroutine means the assignment runs in the caller's context only after the
    // lookup finishes.
    _destinationLiveData.value =
        ioScope.async { getDefaultDestination(getDefaultDestinationUseCase) }
            .await()
}
