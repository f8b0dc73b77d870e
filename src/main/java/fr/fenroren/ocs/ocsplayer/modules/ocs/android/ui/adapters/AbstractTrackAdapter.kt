/*
 * Lists player tracks in a RecyclerView, one row per track with a label and a radio button, while
 * subclasses choose the row layout and any focus behaviour. Each holder registers a single
 * TrackChangeListener on one shared TrackObservable. A click on the row or its radio writes that
 * track's three-letter code into the observable, then hands the click to the track's own listener.
 * A notified listener checks its radio only when its track's code equals the new value.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.core.models.tracks.PlayerTrack
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

abstract class AbstractTrackAdapter(
        protected val context: Context,
        private val playerTracks: List<PlayerTrack>,
        private val currentTrack: Track
) : RecyclerView.Adapter<AbstractTrackAdapter.TrackHolder>() {

    /**
     * One instance for the whole adapter; its value is the three-letter code of the last clicked
     * track.
     */
    private val trackObservable = TrackObservable()

    abstract fun getItemLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return TrackHolder(view)
    }

    override fun getItemCount(): Int {
        return playerTracks.size
    }

    override fun onBindViewHolder(holder: TrackHolder, position: Int) {
        // Ignores positions at or past the list size, so an out-of-range index never reaches
        // playerTracks.
        if (position < itemCount) {
            val trackClick: PlayerTrack = playerTracks[position]
            val listener = holder.trackChangeListener
            // A recycled holder keeps its listener and gets only a new track, so rebinding never
            // registers a second listener for the same holder.
            if (listener == null) {
                val newListener = TrackChangeListener(holder, trackClick.track)
                holder.trackChangeListener = newListener
                trackObservable.addListener(newListener)
            } else {
                listener.track = trackClick.track
            }
            holder.trackLabel.text = context.getString(trackClick.track.stringId)
            // At bind time the checked state comes from currentTrack, not from the observable's
            // last value.
            holder.trackRadio.isChecked = trackClick.track.code3Letters == currentTrack.code3Letters
            holder.trackRadio.setOnClickListener { onClickListener(holder.view, trackClick) }
            holder.view.setOnClickListener { onClickListener(holder.view, trackClick) }
            setupFocusChangeListener(holder)
        }
    }

    abstract fun setupFocusChangeListener(holder: TrackHolder)

    /**
     * The observable is updated before the track's own handler runs, so listeners are notified of
     * the new code first.
     */
    private fun onClickListener(view: View, playerTrack: PlayerTrack) {
        trackObservable.value = playerTrack.track.code3Letters
        playerTrack.onClickListener.onClick(view)
    }

    inner class TrackHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var trackRadio: RadioButton = view.findViewById(R.id.track_radio)
        var trackLabel: TextView = view.findViewById(R.id.track_label)
        var trackChangeListener: TrackChangeListener? = null
    }

    inner class TrackChangeListener(var holder: TrackHolder, var track: Track) : ValueChangeListener<String> {
        override fun onValueChanged(newValue: String) {
            // Compares codes rather than Track objects, so only rows whose code equals the clicked
            // one stay checked.
            holder.trackRadio.isChecked = track.code3Letters == newValue
        }
    }

    inner class TrackObservable : ValueObservable<String>() {
        override fun getInitialValue(): String {
            return ""
        }
    }
}
