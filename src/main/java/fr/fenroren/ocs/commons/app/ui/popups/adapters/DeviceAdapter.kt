/*
 * Binds a list of Device entries to RecyclerView rows inflated from item_device_list, each showing
 * the device name and a date line. onCreateViewHolder inflates a row; onBindViewHolder reads the
 * entry at the position, converts its date string from the input pattern to day/month/year, and
 * passes both texts to DeviceViewHolder, which writes them into the row's FontTextViews. The two
 * formatters are shared by every bind call.
 */
package fr.fenroren.ocs.commons.app.ui.popups.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.Device

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class DeviceAdapter(private val context: Context, private val deviceList: List<Device>) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    /**
     * Parses the raw date string; only the day, month and year from it reach the row.
     */
    private val dateFormatIn: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
    private val dateFormatOut: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)
        return DeviceViewHolder(itemView)
    }

    override fun getItemCount() = deviceList.size

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = deviceList[position]
        holder.setDeviceName(device.name)
        try {
            val date = dateFormatIn.parse(device.date)
            val calendar = Calendar.getInstance()
            // If parsing yields null, the calendar keeps the current moment, so today's date is
            // shown.
            if (date != null) {
                calendar.time = date
            }
            // For a raw date of 2021-03-05 10:20:30 this formats 05/03/2021 and inserts it into
            // the popup_device_item_date string resource.
            val dateText = context.getString(R.string.popup_device_item_date, dateFormatOut.format(calendar.time))
            holder.setDeviceDate(dateText)
        } catch (pe: Exception) {
            holder.setDeviceDate("")
        }
    }

   internal class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setDeviceName(deviceName: String) {
            itemView.findViewById<FontTextView>(R.id.device_name).text = deviceName
        }

        fun setDeviceDate(deviceDate: String) {
            itemView.findViewById<FontTextView>(R.id.device_date).text = deviceDate
        }
    }
}
