package fr.fenroren.ocs.ocsplayer.core.interfaces

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent

/**
 * Gives another media provider than streaming for a content (e.g. a downloaded one), or null.
 */
interface MediaProviderResolver {
    suspend fun getAlternativeMediaProvider(playerContent: PlayerContent): MediaProvider?
}
