/*
 * Contract of the player's Youbora session. appDataProvider is nullable in both initPlugin and
 * updateMetadata, so an implementation has to work without the host's data.
 */
package fr.fenroren.ocs.ocsplayer.core.managers.youbora

import android.app.Activity

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.player.Player

/**
 * Youbora analytics session of the player.
 */
interface YouboraManager {
    fun initPlugin(activity: Activity, player: Player, content: PlayerContent, appDataProvider: AppDataProvider?)
    fun updateMetadata(appDataProvider: AppDataProvider?, content: PlayerContent)
    fun fireStart()
    fun fireStop()
    fun removeAdapter()
}
