/*
 * Supplies Device names to a spinner, one row per list entry, each inflated from
 * item_device_spinner. getView reuses a recycled view when one is passed; otherwise it inflates a
 * new one and stores a DeviceViewHolder in its tag. The name is set through that holder in both
 * cases. getItem returns the Device itself, and the item id is just the position.
 */
package fr.fenroren.ocs.commons.app.ui.popups.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.Device

internal class DeviceSpinnerAdapter (private val context: Context, private val devicesList: List<Device>) :BaseAdapter(), SpinnerAdapter {

    /**
     * A convertView passed back here must carry the DeviceViewHolder tag set below, since the
     * later cast assumes it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = (convertView ?: View.inflate(context, R.layout.item_device_spinner, null).apply {
        tag = DeviceViewHolder(this)
    }).apply {
        val device = devicesList[position]
        (tag as DeviceViewHolder).setDeviceName(device.name)
    }

    override fun getItem(position: Int): Any {
        return devicesList[position]
    }

    override fun getCount(): Int {
        return devicesList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep a reference to the row view.
     */
    private class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setDeviceName(deviceName: String) {
            itemView.findViewById<FontTextView>(R.id.device_name).text = deviceName
        }
    }
}
