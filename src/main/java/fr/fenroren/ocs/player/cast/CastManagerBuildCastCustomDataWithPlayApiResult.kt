package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.player.cast.domain.InjectApiPlayCastUseCase
import fr.fenroren.ocs.player.cast.models.OcsCastContent

/**
 * Builds the play-API result used as cast custom data, tying the player error listener to this
 * activity and device.
 */
internal class CastManagerBuildCastCustomDataWithPlayApiResult(
    private val manager: CastManager,
    private val currentCastContent: OcsCastContent,
    private val config: GetConfigForPlayerUseCase.Config,
    private val abstractActivity: AbstractActivity,
    private val deviceIdAsUuid: String,
    private val romId: String
) {
    /**
     * The activity serves as both the UI holder and the context. Dialog dismissal is routed back
     * through this object.
     */
    suspend fun invoke() = manager.injectApiPlayCastUseCase.execute(
        ocsCastContent = currentCastContent,
        config = config,
        playerErrorListener = manager.createOcsCastErrorListenerUseCase.execute(
            abstractActivity.uiLiveDataHolder,
            manager.platforms,
            manager.ioScope,
            manager.mainScope,
            CastManagerBuildCastCustomDataWithPlayApiResultDismissListener(this)

        ),
        deviceId = deviceIdAsUuid,
        deviceRomId = romId,
        context = abstractActivity
    )
}
