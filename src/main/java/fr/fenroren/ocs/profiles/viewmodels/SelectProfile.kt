/*
 * Selects a profile on the view model's ioScope and stores the resulting Output in the
 * select-profile LiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.models.profiles.Profile
import kotlinx.coroutines.async

suspend fun AbstractProfileViewModel.selectProfile(
    selectProfileUseCase: SelectProfileUseCase,
    profile: Profile
) {
    // The await suspends the caller until selection completes, so the LiveData is written from the
    // caller's coroutine, not ioScope.
    _selectProfileLiveData.value =
        ioScope.async { selectProfileOutput(selectProfileUseCase, profile) }.await()
}
