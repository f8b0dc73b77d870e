/*
 * Shows each track as a list row with a label and a radio button, and keeps one selected track.
 * Tapping either view in a row stores that track, passes it to the listener, then redraws every
 * row so that only its radio stays checked.
 */
package fr.fenroren.ocs.player.cast.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.R

internal class CastLanguageAdapter(
    private val context: Context,
    private val tracks: List<Track>,
    selectedTrack: Track,
    private val castTrackListener: CastTrackListener
) : RecyclerView.Adapter<CastLanguageViewHolder>() {

    /**
     * Starts as the given track and is compared by identity, so no row shows as checked unless
     * this is the same object that is held in the list.
     */
    private var internalSelectedTrack: Track = selectedTrack

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastLanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_language_cast, parent, false)
        return CastLanguageViewHolder(view)
    }

    override fun getItemCount() = tracks.size

    override fun onBindViewHolder(holder: CastLanguageViewHolder, position: Int) {
        val track = tracks[position]
        holder.languageTextView.text = context.getString(track.stringId)
        holder.languageRadioButton.isChecked = track === internalSelectedTrack

        holder.languageTextView.setOnClickListener {
            internalSelectedTrack = track
            castTrackListener.onTrackSelected(internalSelectedTrack)
            // A full rebind is needed because the row that was checked before must also be
            // cleared.
            notifyDataSetChanged()
        }

        holder.languageRadioButton.setOnClickListener {
            internalSelectedTrack = track
            castTrackListener.onTrackSelected(internalSelectedTrack)
            notifyDataSetChanged()
        }
    }
}
