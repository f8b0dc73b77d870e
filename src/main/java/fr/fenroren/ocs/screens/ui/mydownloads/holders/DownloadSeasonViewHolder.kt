/*
 * Binds a season header row in a downloads detail list. The label text is chosen from the
 * content's category and season number. Only SeasonDownloadContent updates the label.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.view.View
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsDetailViewModel

class DownloadSeasonViewHolder(itemView: View) : AbstractDownloadViewHolder(itemView) {
    private val seasonLabel: FontTextView = itemView.findViewById(R.id.season_label)

    fun bind(downloadContentResult: MyDownloadsDetailViewModel.DownloadContentResult) {
        val downloadContent = downloadContentResult.downloadContent
        // Any other DownloadContent type leaves the label with the text from a previous binding.
        if(downloadContent is DownloadContent.SeasonDownloadContent) {
            setupSeasonLabel(downloadContent)
        }
    }

    private fun setupSeasonLabel(seasonDownloadContent: DownloadContent.SeasonDownloadContent) {
        // Documentary is checked first, so it wins even when the season number is positive.
        // Otherwise a season number of 3 fills the template with 3, and 0 or less falls back to
        // the magazine label.
        when {
            seasonDownloadContent.contentCategory == ContentCategory.DOCUMENTARY ->
                seasonLabel.text = itemView.context.getString(R.string.download_season_documentary)
            seasonDownloadContent.seasonNumber > 0 ->
                seasonLabel.text = itemView.context.getString(R.string.download_season_template, seasonDownloadContent.seasonNumber)
            else ->
                seasonLabel.text = itemView.context.getString(R.string.download_season_magazine)
        }
    }
}
