package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.player.cast.models.OcsCastContent

/**
 * The result may be ignored or carry no custom data. In either case launchCast starts nothing.
 */
internal suspend fun CastManager.fetchPlayApiResult(
    activity: AbstractActivity,
    ocsCastQueue: List<OcsCastContent>,
): CastManager.PlayApiResult =
    buildCastCustomDataWithPlayApi(activity, ocsCastQueue)
