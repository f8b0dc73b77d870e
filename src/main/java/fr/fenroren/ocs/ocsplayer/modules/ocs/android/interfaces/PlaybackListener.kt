/*
 * Callbacks from the player controls to the host: navigation, controller visibility, episode and
 * language buttons, transport actions on the current content, summary and program detail, and cast
 * menu setup.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

import android.view.Menu
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent

interface PlaybackListener {
    fun onClickBackArrow();
    fun onControllerVisibility(visibility: Int);
    fun onClickNextEpisodeButton();
    fun onClickLanguageButton();
    fun onClickRewind(content: PlayerContent);
    fun onClickForward(content: PlayerContent);
    fun onClickPlay(content: PlayerContent);
    fun onClickPause(content: PlayerContent);
    fun onClickLiveStartOver(content: PlayerContent);
    fun onShowSummary();
    fun onClickDetailProgram(content: PlayerContent);
    fun setupCastButton(menu: Menu, menuButtonId: Int);
}
