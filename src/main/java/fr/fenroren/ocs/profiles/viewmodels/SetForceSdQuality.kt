/*
 * Persists the force-SD-quality flag by running the locale use case on ioScope and suspending
 * until it finishes.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase
import kotlinx.coroutines.async

suspend fun AbstractProfileViewModel.setForceSdQuality(
    setLocaleForceSdQualityUseCase: SetLocaleForceSdQualityUseCase,
    forceSdQuality: Boolean
) {
    // Nothing is published; await only makes the caller wait and rethrows any failure from the use
    // case.
    ioScope.async { setLocaleForceSdQuality(setLocaleForceSdQualityUseCase, forceSdQuality) }
        .await()
}
