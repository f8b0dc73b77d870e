/*
 * Caches the radio button and label of one language row, found once at creation so that binding
 * sets text, checked state and clicks without repeated lookups.
 */
package fr.fenroren.ocs.player.cast.adapters

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.player.R

@Suppress("UndocumentedPublicClass")
class CastLanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val languageRadioButton: RadioButton = itemView.findViewById(R.id.radio_button)
    val languageTextView: FontTextView = itemView.findViewById(R.id.language_text_textview)
}
