/*
 * Adapts a list of LiveContent into item_content_live rows. All rows share one observable that
 * starts true and can be switched to false to tell them to stop updating. A selection goes through
 * the adapter's current listener with the channel key held by the clicked row.
 */
package fr.fenroren.ocs.screens.ui.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder

/**
 * This class handles the binding of the LiveContent data with the corresponding view holder.
 * The binding of data into the viewHolder is delegated to the viewHolder class
 */
class LiveAdapter(private val imageLoaderHelper: ImageLoaderHelper,
                  private val logger: Logger) : RecyclerView.Adapter<LiveViewHolder>() {
    private val LOG_TAG = LiveAdapter::class.java.name

    private var liveContentsHolder: List<LiveContent>? = null
    private var liveContentSelectionListener: LiveContentSelectionListener? = null
    /**
     * A single instance is passed to every holder, and its true initial value means rows begin in
     * the updating state.
     */
    private val liveContentStopUpdateObservable = object : LiveContentUpdateObservable() {
        override fun getInitialValue(): Boolean {
            return true
        }
    }
    private var liveChannelsIconsHolder: LiveChannelsIconsHolder? = null

    fun setLiveChannelsIconsHolder(liveChannelsIconsHolder: LiveChannelsIconsHolder) {
        this.liveChannelsIconsHolder = liveChannelsIconsHolder
    }

    fun setOnSelectionListener(liveContentSelectionListener: LiveContentSelectionListener) {
        this.liveContentSelectionListener = liveContentSelectionListener
    }

    fun setLiveContentsHolder(liveContentsHolder: List<LiveContent>) {
        this.liveContentsHolder = liveContentsHolder
        this.notifyDataSetChanged()
    }

    fun stopUpdate() {
        logger.d(LOG_TAG, "stopUpdate")
        // The observable notifies on every assignment, so each call reaches all registered
        // listeners even when the value is already false.
        liveContentStopUpdateObservable.value = false
    }

    fun clearInternalListeners() {
        // After clearing, stopUpdate still changes the value but no longer reaches any row.
        liveContentStopUpdateObservable.clearListeners()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_live, parent, false)
        return LiveViewHolder(view, liveContentStopUpdateObservable, liveChannelsIconsHolder, logger).apply {
            itemView.setOnClickListener(object : View.OnClickListener {
                // Both the key and the listener are read at click time, so a rebind or a listener
                // set after holder creation takes effect; an empty key sends nothing.
                override fun onClick(clickedView: View) {
                    if(liveChannelKey == "") return
                    liveContentSelectionListener?.onSelect(liveChannelKey)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // A list that was never set counts as empty.
        return liveContentsHolder?.size ?: 0
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        liveContentsHolder?.get(position)?.let { liveContent ->
            holder.bindView(liveContent, imageLoaderHelper)
        }
    }
}
