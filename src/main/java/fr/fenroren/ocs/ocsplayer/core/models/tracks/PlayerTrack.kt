/*
 * Pairs a Track with a View click listener in one mutable record.
 */
package fr.fenroren.ocs.ocsplayer.core.models.tracks

import android.view.View

data class PlayerTrack(var track: Track, var onClickListener: View.OnClickListener) {
}
