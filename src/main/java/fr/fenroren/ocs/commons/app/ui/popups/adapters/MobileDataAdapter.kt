/*
 * Feeds two fixed pages to a RecyclerView; both inflate item_popup_mobile_data and differ only in
 * their message text. onBindViewHolder gives position 0 the first constructor message and any
 * other position the second. The holder writes that message into popup_viewpager_message.
 */
package fr.fenroren.ocs.commons.app.ui.popups.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView

internal class MobileDataAdapter(private val wifiLockedMessage: String,
                                 private val wifi3g4gAllowedMessage: String) : RecyclerView.Adapter<MobileDataAdapter.MobileDataViewHolder>() {

    /**
     * Raising this count would only repeat the second message, because every position other than 0
     * gets it.
     */
    private val PAGES_COUNT = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MobileDataViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_popup_mobile_data, parent, false)
        return MobileDataViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return PAGES_COUNT
    }

    override fun onBindViewHolder(holder: MobileDataViewHolder, position: Int) {
        holder.setMessage(if (position == 0) wifiLockedMessage else wifi3g4gAllowedMessage)
    }

    internal class MobileDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setMessage(message: String) {
            itemView.findViewById<FontTextView>(R.id.popup_viewpager_message).text = message
        }
    }
}
