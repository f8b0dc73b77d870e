/*
 * Binds one latest-download entry to a list row: the title of the first playlist item, a
 * season/episode subtitle only for SerializedOcsPlayerContent, an optional picture, and a look and
 * behaviour that depend on the download status. Rows are recycled, so each status branch resets
 * the views the other branch changes: play button visibility, the animation holder, the enabled
 * flag and the click listener. Taps are forwarded with the whole playlist and the row position to
 * the listener handed over by the adapter.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetLatestDownloadsUseCase
import fr.fenroren.ocs.screens.R

class MyOcsDownloadContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by the adapter when the holder is created; while null, taps only log an error.
     */
    private var contentSelectionListener: MyOcsDownloadContentsAdapter.ContentSelectionListener? =
        null
    private val LOG_TAG = MyOcsDownloadContentViewHolder::class.java.name

    fun setOnSelectionListener(contentSelectionListener: MyOcsDownloadContentsAdapter.ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    fun bindView(downloadResult: GetLatestDownloadsUseCase.Result) {
        // Only the first playlist item is displayed; an empty playlist makes this index throw.
        val content = downloadResult.playlist[0]
        itemView.findViewById<FontTextView>(R.id.content_myocs_download_title).text = content.title
        if (content is SerializedOcsPlayerContent) {
            itemView.findViewById<FontTextView>(R.id.content_myocs_download_subtitle).also {
                it.text = itemView.context.getString(
                    R.string.myocs_season_episode_short,
                    content.seasonNumber,
                    content.episodeNumber
                )
                it.visibility = View.VISIBLE
            }
        } else {
            // GONE removes the subtitle from the layout, so no blank line is left for content that
            // is not a SerializedOcsPlayerContent.
            itemView.findViewById<FontTextView>(R.id.content_myocs_download_subtitle)
                .apply { visibility = View.GONE }
        }
        content.imageUrl?.let {
            imageLoaderHelper.loadImage(
                it,
                itemView.findViewById(R.id.content_myocs_download_picture)
            )
        }

        // Downloads that are neither completed nor expired are still ongoing and cannot be played
        if (downloadResult.downloadStatus != DownloadStatus.COMPLETED && downloadResult.downloadStatus != DownloadStatus.LICENSE_EXPIRED) {
            itemView.apply {
                isEnabled = false
                // The empty listener replaces one set by an earlier bind of this recycled row, so
                // taps on an unfinished download do nothing.
                setOnClickListener {}
            }
            itemView.findViewById<ImageView>(R.id.content_myocs_download_play_button).apply {
                visibility = View.INVISIBLE
            }
            imageLoaderHelper.loadDrawable(
                R.drawable.dl_ongoing_anim,
                itemView.findViewById(R.id.ongoing_download_anim_holder)
            )
        } else {
            itemView.findViewById<ImageView>(R.id.content_myocs_download_play_button).apply {
                visibility = View.VISIBLE
                // A completed download shows a fully opaque button, while an expired licence shows
                // it at half opacity.
                alpha =
                    if (downloadResult.downloadStatus == DownloadStatus.COMPLETED) 1f else 0.5f
            }
            // Clears the ongoing-download animation that an earlier bind may have loaded into this
            // recycled row.
            imageLoaderHelper.unload(itemView.findViewById(R.id.ongoing_download_anim_holder))
            itemView.apply {
                // Only completed downloads are enabled; an expired licence still gets the click
                // listener below.
                isEnabled = downloadResult.downloadStatus == DownloadStatus.COMPLETED
                setOnClickListener {
                    // adapterPosition is read when the tap happens, not when the row is bound. The
                    // logging branch runs only when the listener is null, because a present
                    // listener returns Unit rather than null.
                    contentSelectionListener?.onSelectContent(
                        downloadResult.playlist,
                        adapterPosition
                    )
                        ?: logger.e(
                            LOG_TAG,
                            "myOcsContent::onClickListener::onSelectContent::no listener to notify"
                        )
                }
            }
        }
    }
}
