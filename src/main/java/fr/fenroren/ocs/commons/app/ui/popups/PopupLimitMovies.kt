/*
 * Shows a limit dialog for movies: prepareLayout fills the shared limit title, passes the count to
 * the gauge, picks the error or warning text and wires the redirect button, while the footer only
 * dismisses.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import fr.fenroren.ocs.core.commons.Constants
import android.content.Context
import android.view.View

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.MovieGaugeView
import fr.fenroren.ocs.core.commons.Logger

class PopupLimitMovies(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_limit_movies) {
    override fun initUI() {
        dialog.findViewById<View>(R.id.popup_footer)?.setOnClickListener { dismiss() }
    }

    fun prepareLayout(moviesCount: Int,
                      errorMessage: String,
                      warningMessage: String,
                      onClickListener: View.OnClickListener) {
        val title: String = context.getString(R.string.popup_limit_title)
        dialog.findViewById<FontTextView>(R.id.popup_title)?.text = title
        dialog.findViewById<MovieGaugeView>(R.id.gauge_movie).setCount(moviesCount)
        // Only a count equal to Constants.DEFAULT_CONF_MOVIES_MAX_COUNT selects errorMessage; any
        // other count, below or above it, selects warningMessage.
        dialog.findViewById<FontTextView>(R.id.popup_message)?.text = when (moviesCount) {
            Constants.DEFAULT_CONF_MOVIES_MAX_COUNT,
            -> errorMessage
            else -> warningMessage
        }
        dialog.findViewById<FontButton>(R.id.popup_limit_redirect_button)?.setOnClickListener {
            // The caller's listener runs with the clicked button before the popup is dismissed.
            onClickListener.onClick(it)
            dismiss()
        }
    }
}
