/*
 * Binds the footer row of a downloads detail list, which holds two buttons: one opens the detail
 * page of the first offline item and one downloads the next episode. Both buttons report clicks to
 * the ActionListener passed to bind. Each setup step sets both the visibility and the click
 * listener in its main branch, so a recycled view does not keep what an earlier item set. Remove
 * mode is applied last and hides both buttons after they are set up.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.view.View
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadContentAdapter.ActionListener
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache

class DownloadFooterViewHolder(itemView: View) : AbstractDownloadViewHolder(itemView) {
    private val detailPageButton: FontButton = itemView.findViewById(R.id.detail_page_button)
    private val downloadNextEpisodeButton: FontButton = itemView.findViewById(R.id.download_next_episode_button)

    fun bind(
        actionListener: ActionListener,
        ongoingDownloadCache: OngoingDownloadCache,
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
        isRemoveModeEnabled: Boolean
    ) {
        setupDetailPageButton(serializedDownloadHeaderCache, actionListener)
        setupDownloadNextEpisode(serializedDownloadHeaderCache, actionListener, ongoingDownloadCache)
        // These checks run after both setup calls so remove mode overrides the visibility they
        // chose. The click listeners they set are left in place.
        if (isRemoveModeEnabled) detailPageButton.visibility = View.GONE
        if (isRemoveModeEnabled) downloadNextEpisodeButton.visibility = View.GONE
    }

    private fun setupDetailPageButton(
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
        actionListener: ActionListener)
    {
        // Only the first entry of the complete offline playlist is inspected. A null cache, an
        // empty playlist or a first entry that is not a SerializedOcsPlayerContent all lead to the
        // branch that hides the button.
        val content = serializedDownloadHeaderCache?.getCompleteOfflinePlaylist()?.getOrNull(0)
        if (content is SerializedOcsPlayerContent) {
            // A seasonNumber above zero, for example 2, selects the series page label. A
            // seasonNumber of 0 or less selects the program page label.
            detailPageButton.text =  itemView.context.getString(
                if (content.seasonNumber > 0) R.string.download_footer_go_to_series_page
                else R.string.download_footer_go_to_program_page
            )

            // A null link becomes an empty string, so the single isNotEmpty check below handles
            // both null and empty links.
            val detailLink: String = content.detailLink ?: ""
            val contentId: String? = content.contentId

            if (detailLink.isNotEmpty()) {
                detailPageButton.visibility = View.VISIBLE
                // The lambda captures the link and id at bind time. contentId may be null and is
                // passed to the listener unchanged.
                detailPageButton.setOnClickListener {
                    actionListener.onRedirectToPage(detailLink, contentId)
                }
            } else {
                detailPageButton.visibility = View.GONE
            }
        } else {
            detailPageButton.visibility = View.GONE
            // Clearing the listener drops any lambda captured for a previous item bound to this
            // view.
            detailPageButton.setOnClickListener(null)
        }
    }

    private fun setupDownloadNextEpisode(serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
                                         actionListener: ActionListener,
                                         ongoingDownloadCache: OngoingDownloadCache
    ) {
        // The lookup takes the ongoing downloads into account. A null header cache short-circuits
        // the lookup to null, which hides the button below.
        val nextEpisodeToDownload: OcsPlayerContent? = serializedDownloadHeaderCache?.findNextEpisodeToDownload(ongoingDownloadCache)
        if(serializedDownloadHeaderCache != null && nextEpisodeToDownload != null) {
            downloadNextEpisodeButton.visibility = View.VISIBLE
            // The category is computed once at bind time, not when the button is clicked.
            val contentCategory: ContentCategory = serializedDownloadHeaderCache.getContentCategory(ongoingDownloadCache)

            downloadNextEpisodeButton.setOnClickListener {
                actionListener.onDownloadEpisode(
                    contentCategory,
                    nextEpisodeToDownload,
                    serializedDownloadHeaderCache.getCompleteOfflinePlaylist())
            }
        }
        else {
            //Hide button
            downloadNextEpisodeButton.visibility = View.GONE
            // A no-op listener replaces any earlier one, so a recycled view cannot start a stale
            // download.
            downloadNextEpisodeButton.setOnClickListener {
                //nothing
            }
        }
    }

}
