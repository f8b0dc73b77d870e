/*
 * Shows a two-page explanation of mobile data use with a switch that selects the page: checked
 * shows page 0, unchecked page 1. prepareLayout builds the pager from the two messages, links the
 * dots indicator, sets the switch state and wires the footer. initUI does nothing, so the popup
 * has no behaviour until prepareLayout runs.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.view.View

import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.popups.adapters.MobileDataAdapter
import fr.fenroren.ocs.core.commons.Logger

class PopupMobileData(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_mobile_data) {

    /**
     * Receives the switch state when the footer closes the popup.
     */
    interface PopupMobileDataListener {
        fun onClose(isChecked: Boolean)
    }

    fun prepareLayout(isSwitchEnabled: Boolean,
                      isSwitchChecked: Boolean,
                      wifiLockedMessage: String,
                      wifi3g4gAllowedMessage: String,
                      popupMobileDataListener: PopupMobileDataListener) {
        val viewPager = dialog.findViewById<ViewPager2>(R.id.popup_viewpager)
        val adapter = MobileDataAdapter(wifiLockedMessage, wifi3g4gAllowedMessage)
        viewPager.adapter = adapter

        val springDotsIndicator = dialog.findViewById<DotsIndicator>(R.id.popup_dots_indicator)
        springDotsIndicator.setViewPager2(viewPager)

        val switch = dialog.findViewById<SwitchCompat>(R.id.popup_switch)
        switch.isEnabled = isSwitchEnabled
        // Set before the listener is attached, so the initial state does not move the pager. The
        // pager is placed on the matching page directly instead.
        switch.isChecked = isSwitchChecked
        viewPager.setCurrentItem(if (isSwitchChecked) 0 else 1, false)
        // User toggles animate the pager to the matching page, unlike the initial placement, which
        // jumps without animation.
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                viewPager.setCurrentItem(1, true)
            } else {
                viewPager.setCurrentItem(0, true)
            }
        }

        // The popup is dismissed before the listener is told the switch's final checked state.
        dialog.findViewById<View>(R.id.popup_footer).setOnClickListener {
            dismiss()
            popupMobileDataListener.onClose(switch.isChecked)
        }
    }

    override fun initUI() {}
}
