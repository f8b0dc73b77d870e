/*
 * Shows a dialog with two track lists, one for audio and one for text, each driven by its own
 * CastLanguageAdapter built from its tracks, its selected track and its own listener. The
 * constructor sets the content view first, because the view lookups that follow only find views
 * once the layout is in place. It then binds the close view to dismiss the dialog and fills both
 * lists.
 */
package fr.fenroren.ocs.player.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.R
import fr.fenroren.ocs.player.cast.adapters.CastLanguageAdapter
import fr.fenroren.ocs.player.cast.adapters.CastTrackListener

class CastLanguagePopup(context: Context, private val audioTracks: List<Track>, private val selectedAudioTrack: Track,
                        private val audioTrackListener: CastTrackListener, private val textTracks: List<Track>,
                        private val selectedTextTrack: Track, private val textTrackListener: CastTrackListener) : Dialog(context) {

    private val closeButton: View
    private val audioRecyclerView: RecyclerView
    private val textRecyclerView: RecyclerView

    init {
        setContentView(R.layout.layout_cast_languages_popup)
        closeButton = findViewById(R.id.close_view)
        audioRecyclerView = findViewById(R.id.audio_recyclerview)
        textRecyclerView = findViewById(R.id.text_recyclerview)
        closeButton.setOnClickListener { dismiss() }
        setupRecyclerViews()
    }

    /**
     * Each list needs its own adapter and a vertical LinearLayoutManager; a RecyclerView with no
     * layout manager shows no items.
     */
    private fun setupRecyclerViews() {
        audioRecyclerView.adapter = CastLanguageAdapter(context, audioTracks, selectedAudioTrack, audioTrackListener)
        audioRecyclerView.layoutManager = LinearLayoutManager(context)
        textRecyclerView.adapter = CastLanguageAdapter(context, textTracks, selectedTextTrack, textTrackListener)
        textRecyclerView.layoutManager = LinearLayoutManager(context)
    }
}
