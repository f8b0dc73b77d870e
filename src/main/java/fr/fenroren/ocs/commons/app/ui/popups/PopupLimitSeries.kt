/*
 * Follows the same flow as the movie limit dialog but for series: prepareLayout sets the shared
 * limit title, feeds the series gauge, chooses between the two messages and hooks the redirect
 * button; the footer only dismisses.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import fr.fenroren.ocs.core.commons.Constants
import android.content.Context
import android.view.View

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SeriesGaugeView
import fr.fenroren.ocs.core.commons.Logger

class PopupLimitSeries(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_limit_series) {
    override fun initUI() {
        dialog.findViewById<View>(R.id.popup_footer)?.setOnClickListener { dismiss() }
    }

    fun prepareLayout(seriesCount: Int,
                      errorMessage: String,
                      warningMessage: String,
                      onClickListener: View.OnClickListener) {
        val title: String = context.getString(R.string.popup_limit_title)
        dialog.findViewById<FontTextView>(R.id.popup_title)?.text = title
        // The count drives the series gauge.
        dialog.findViewById<SeriesGaugeView>(R.id.gauge_series).setCount(seriesCount)
        // The error text appears only when seriesCount equals
        // Constants.DEFAULT_CONF_SERIES_MAX_COUNT exactly; any other value, including larger ones,
        // shows the warning.
        dialog.findViewById<FontTextView>(R.id.popup_message)?.text = when (seriesCount) {
            Constants.DEFAULT_CONF_SERIES_MAX_COUNT,
            -> errorMessage
            else -> warningMessage
        }
        dialog.findViewById<FontButton>(R.id.popup_limit_redirect_button)?.setOnClickListener {
            // Forwards the click to the caller first, then dismisses, so the redirect action still
            // runs although the popup closes.
            onClickListener.onClick(it)
            dismiss()
        }
    }
}
