package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

internal class ConvertOcsPlaylistToCastQueueAction(
    private val manager: CastManager,
    private val ocsPlaylist: OcsPlaylist?
) {
    /**
     * A null playlist is passed to the use case unchanged.
     */
    suspend fun invoke() = manager.convertToCastQueueUseCase.execute(ocsPlaylist)
}
