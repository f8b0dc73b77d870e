/*
 * Runs the current-provider lookup on ioScope and, once it completes, publishes only a successful
 * result to _providerLiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.providers.GetCurrentProviderUseCase
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async

/**
 * Loads the current provider and assigns the value to [AbstractProfileViewModel._providerLiveData].
 * */
internal suspend fun AbstractProfileViewModel.loadCurrentProviderLiveData(
    getCurrentProviderUseCase: GetCurrentProviderUseCase
) {
    val output = ioScope.async {
        getCurrentProviderUseCase.execute()
    }.await()
    // Any other output is dropped, so the LiveData keeps its previous value.
    if (output is Output.Success) {
        _providerLiveData.value = output.result
    }
}
