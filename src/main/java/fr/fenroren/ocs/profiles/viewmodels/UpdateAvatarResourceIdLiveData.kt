/*
 * Resolves an avatar's resource id on ioScope and publishes it to the avatar resource id LiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import kotlinx.coroutines.async

suspend fun AbstractProfileViewModel.updateAvatarResourceIdLiveData(
    getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    avatarId: String
) {
    // If the lookup throws, await rethrows it and the LiveData keeps its previous value.
    _avatarResourceIdLiveData.value = ioScope.async {
        avatarResourceId(getAvatarsHolderUseCase, avatarId)
    }.await()
}
