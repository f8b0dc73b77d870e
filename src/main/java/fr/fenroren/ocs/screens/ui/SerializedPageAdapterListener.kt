/*
 * Callback contract through which a paged content adapter hands user actions to its host. These
 * actions are opening an episode's detail popup, playing series, magazine or generic content, and
 * navigating to a content or to a section built from an additional content set. It also delegates
 * drawing a download button's state for a content. Download state reaches the host as a
 * DownloadUpdate together with the content category and player contents it applies to.
 */
package fr.fenroren.ocs.screens.ui

import android.content.DialogInterface
import android.view.View

import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

interface SerializedPageAdapterListener {

    /**
     * The popup receives this same listener type, possibly null, so actions from inside it can be
     * routed back. initialDownloadUpdate gives the starting download state, and the observable
     * carries later updates, which may be null.
     */
    fun showPopupDetailContent(episode: Episode,
                               onPlayClickListener: View.OnClickListener,
                               serializedPageAdapterListener: SerializedPageAdapterListener?,
                               initialDownloadUpdate: DownloadUpdate,
                               contentCategory: ContentCategory,
                               episodesOcsPlayerContents: List<OcsPlayerContent>,
                               onDismissListener: DialogInterface.OnDismissListener,
                               downloadUpdateObservable: GenericObservable<DownloadUpdate?>)

    /**
     * seriesContent may be null, so implementations should be able to start playback from the
     * detail link and episode id alone.
     */
    fun playSeriesContent(detailLink: String, episodeId: String, seriesContent: SeriesContent?)

    fun playMagazineContent(detailLink: String, episodeId: String, magazineContent: MagazineContent?)

    fun playGenericContent(contentDetailLink: String, contentId: String)

    fun navigateToContent(contentDetailLink: String, contentId: String, sectionTitle: String)

    fun navigateToHboSection(additionalContentSet: AdditionalContentSet)

    /**
     * offlinePlaylist is passed along with the single content so the button can act on the
     * surrounding set of contents, and isDownloadable tells the implementation whether a download
     * may be offered at all.
     */
    fun drawDownloadButton(downloadButton: DownloadButton, downloadUpdate: DownloadUpdate,
                           contentCategory: ContentCategory, ocsPlayerContent: OcsPlayerContent,
                           offlinePlaylist: List<OcsPlayerContent>, isDownloadable: Boolean)
}
