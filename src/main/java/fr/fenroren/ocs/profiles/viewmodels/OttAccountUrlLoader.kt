package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.providers.GetOttAccountUrlUseCase
import kotlinx.coroutines.async

/**
 * Loads the OTT account URL and assigns the output to [AbstractProfileViewModel._ottAccountUrlLiveData].
 * */
internal suspend fun AbstractProfileViewModel.loadOttAccountUrl(
    getOttAccountUrlUseCase: GetOttAccountUrlUseCase
) {
    // Any output, failure included, is published as is, unlike the current provider loader.
    _ottAccountUrlLiveData.value =
        ioScope.async {
            getOttAccountUrlUseCase.execute(
                platforms,
                "2.4.6"
            )
        }.await()
}
