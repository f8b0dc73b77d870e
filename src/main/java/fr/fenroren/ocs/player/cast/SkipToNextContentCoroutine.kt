package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SkipToNextContentCoroutine(
    private val manager: CastManager,
    private val activity: AbstractActivity,
    private val ocsCastQueue: List<OcsCastContent>,
) {
    suspend operator fun invoke() {
        val result = manager.ioScope.async<CastManager.PlayApiResult> {
            manager.buildCastCustomDataWithPlayApi(activity, ocsCastQueue)
        }.await()
        if (!result.isRequestIgnored) {
            val castCustomData = result.ocsCastCustomData
            manager.logger.d(
                manager.LOG_TAG,
                "_CAST_ skipToNextContent::new castCustomData: " + castCustomData?.title + ", " + castCustomData?.subtitle
            )
            if (castCustomData != null) {
                withContext(Dispatchers.Main) {
                    skipToNextContentLet(castCustomData)
                }
            }
        } else {
            manager.logger.d(
                manager.LOG_TAG,
                "_CAST_ skipToNextContent:: the request is ignored because a Play Api request is executing"
            )
        }
    }
}
