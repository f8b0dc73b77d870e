/*
 * Builds a fresh PlayerSettings with debug mode off and the SD-quality flag taken from the
 * injected locale use case, suspending while that runs.
 */
package fr.fenroren.ocs.commons.app.domain

import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings

class CreatePlayerSettingsUseCase(private val getLocaleForceSdQualityUseCase: GetLocaleForceSdQualityUseCase) {

    suspend fun execute(): PlayerSettings = PlayerSettings().apply {
        debugMode = false
        forceSdQuality = getLocaleForceSdQualityUseCase.execute()
    }
}
