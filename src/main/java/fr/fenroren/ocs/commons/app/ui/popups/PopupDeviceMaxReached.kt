/*
 * Full-screen popup showing a description and a scrolling list of Device entries rendered by
 * DeviceAdapter, with a close button that dismisses it. Callers set the text and the list after
 * construction, since initUI only sizes the window and wires the close button.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.popups.adapters.DeviceAdapter
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.Device

class PopupDeviceMaxReached(context: Context, logger: Logger
) : AbstractPopup(context, logger, R.layout.view_popup_device_max_reached) {

    override fun initUI() {
        // Stretches the window to match its parent in both directions.
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.findViewById<View>(R.id.include_layout_button_close)
                ?.setOnClickListener { dismiss() }
    }

    fun setDescription(description: String) {
        dialog.findViewById<TextView>(R.id.description).text = description
    }

    /**
     * Each call builds a new adapter and replaces the previous list.
     */
    fun prepareLayout(deviceDtoList: List<Device>) {
        val deviceRecyclerView = dialog.findViewById<RecyclerView>(R.id.device_list)
        val deviceAdapter = DeviceAdapter(context, deviceDtoList)
        deviceRecyclerView?.adapter = deviceAdapter
        deviceRecyclerView?.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Fires after any dismissal, including the close button and a cancel.
     */
    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        dialog.setOnDismissListener(onDismissListener)
    }
}
