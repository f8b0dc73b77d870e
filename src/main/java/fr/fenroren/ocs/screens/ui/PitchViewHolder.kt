/*
 * Shows a pitch text in a RecyclerView row and hides the view when the text is empty.
 */
package fr.fenroren.ocs.screens.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.screens.R

class PitchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

  private val pitchView = view.findViewById<FontTextView>(R.id.pitch)

  fun setupPitchText(pitch: String) {
    // GONE rather than INVISIBLE, so an empty pitch takes no space in the list.
    if (pitch.isNotEmpty()) {
      pitchView.visibility = View.VISIBLE
      pitchView.text = pitch
    } else {
      pitchView.visibility = View.GONE
    }
  }
}
