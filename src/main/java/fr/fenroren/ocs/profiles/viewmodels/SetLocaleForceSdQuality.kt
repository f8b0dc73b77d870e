/*
 * Forwards the force-SD-quality flag straight to its use case; it chooses no scope or dispatcher
 * itself.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase

suspend fun setLocaleForceSdQuality(
    setLocaleForceSdQualityUseCase: SetLocaleForceSdQualityUseCase,
    forceSdQuality: Boolean
) {
    setLocaleForceSdQualityUseCase.execute(forceSdQuality)
}
