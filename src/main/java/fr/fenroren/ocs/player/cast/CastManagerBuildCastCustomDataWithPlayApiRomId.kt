package fr.fenroren.ocs.player.cast

internal class CastManagerBuildCastCustomDataWithPlayApiRomId(
    private val manager: CastManager
) {
    /**
     * Asks ocsCast for the cast device's ROM id.
     */
    suspend fun invoke() =
        manager.ocsCast.getCastDeviceRomId()
}
