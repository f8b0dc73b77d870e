/*
 * TV player view that only selects the TV layout; everything else comes from OcsPlayerView.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player

import android.content.Context
import android.util.AttributeSet

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class OcsPlayerTvView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : OcsPlayerView(context, attrs, defStyle) {
	override fun getResLayoutId(attrs: AttributeSet?): Int = R.layout.view_player_tv
}
