/*
 * Shows one episode's details in a popup whose window is stretched to fill the screen, with a
 * close button that dismisses it. After initUI has bound the dialog, a caller sets the CSA icon
 * holder and then calls prepareLayout, which fills the date, title, availability, buttons, banner,
 * description and broadcast planning from the Episode, mostly through UiDataFormatter.
 * prepareLayout then subscribes to the optional download observable so the download button is
 * redrawn on each non-null update. The play click listener can only be attached after
 * prepareLayout, because the play button is looked up there.
 */
package fr.fenroren.ocs.screens.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.popups.AbstractPopup
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.CsaIconsHolder
import android.widget.ImageView

class PopupDetailContent(
    context: Context,
    logger: Logger,
    private val serializedPageAdapterListener: SerializedPageAdapterListener?,
    private val initialDownloadUpdate: DownloadUpdate,
    private val contentCategory: ContentCategory,
    private val episodesOcsPlayerContents: List<OcsPlayerContent>,
    private val downloadUpdateObservable: GenericObservable<DownloadUpdate?>?,
    private val onCompletedDownloadClickListener: View.OnClickListener
) : AbstractPopup(context, logger, R.layout.view_popup_detail_content) {
    /**
     * Assigns view, which every lookup below goes through, so the setUp methods throw an
     * uninitialized lateinit error if they run before this.
     */
    override fun initUI() {
        dialog.window?.setLayout(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        view = dialog

        // The lookup result is nullable, so a layout without the close include leaves no close
        // handler and throws nothing.
        val imageButtonClose: View? = view.findViewById(R.id.include_layout_button_close)
        imageButtonClose?.setOnClickListener { dismiss() }
    }

    /**
     * Holds the Dialog itself rather than an inflated View, so findViewById searches the dialog's
     * content.
     */
    lateinit var view: Dialog
    /**
     * Must be set through setCsaIconsHolder before prepareLayout, because setUpBannerInfo reads it
     * and a lateinit read before assignment throws.
     */
    private lateinit var csaIconsHolder: CsaIconsHolder
    /**
     * Assigned only in setupPlayButton, so setOnButtonPlayClickListener depends on prepareLayout
     * having run.
     */
    private lateinit var playButton: PlayButton

    fun setCsaIconsHolder(csaIconsHolder: CsaIconsHolder) {
        this.csaIconsHolder = csaIconsHolder
    }

    /**
     * The download button is drawn first from initialDownloadUpdate, and afterwards only from
     * observable values. Null updates are skipped, so the button keeps its last state. Each call
     * adds another listener that captures the episode it was given.
     */
    fun prepareLayout(episode: Episode) {
        setUpDate(episode)
        setUpTitle(episode)
        setUpAvailabilityField(episode)
        setUpButtons(episode)
        setUpBannerInfo(episode)
        setUpContent(episode)
        setUpBroadcastPlanning(episode)
        downloadUpdateObservable?.addListener(object : GenericChangeListener<DownloadUpdate?> {
            public override fun onValueChanged(downloadUpdate: DownloadUpdate?) {
                if (downloadUpdate != null) {
                    setUpDownloadButton(episode, downloadUpdate)
                }
            }
        })
    }

    private fun setUpBannerInfo(episode: Episode) {
        val durationTextView =
            view.findViewById<FontTextView>(R.id.unitary_banner_info_duration)
        val fileSizeTextView =
            view.findViewById<FontTextView>(R.id.unitary_banner_info_file_size)
        val hdImageView = view.findViewById<ImageView>(R.id.unitary_banner_info_HD)
        val uhdImageView = view.findViewById<ImageView>(R.id.unitary_banner_info_UHD)
        val us24ImageView = view.findViewById<ImageView>(R.id.unitary_banner_info_us24)
        val csaImageView = view.findViewById<ImageView>(R.id.unitary_banner_info_csa)
        val hboImageView = view.findViewById<ImageView>(R.id.unitary_banner_info_hbo)
        val hearingImpairedImageView =
            view.findViewById<ImageView>(R.id.unitary_banner_info_hearing_impaired)
        val originalImageView =
            view.findViewById<ImageView>(R.id.unitary_banner_info_original)
        val languageTextView =
            view.findViewById<FontTextView>(R.id.unitary_banner_info_language)

        // The size shown is bytesDownloaded when the initial status is COMPLETED and
        // estimatedBytes otherwise. For example, a finished download of 1,200,000 bytes shows that
        // figure instead of the estimate. Only the initial update is read here, so later updates
        // never change the size text.
        UiDataFormatter.setupBannerInfo(
            context,
            episode.bannerInfoIcons,
            this.csaIconsHolder,
            episode.language,
            episode.csa,
            episode.quality,
            hdImageView,
            uhdImageView,
            us24ImageView,
            csaImageView,
            hboImageView,
            hearingImpairedImageView,
            originalImageView,
            languageTextView,
            durationTextView,
            fileSizeTextView,
            episode.durationText,
            if ((initialDownloadUpdate.status == DownloadStatus.COMPLETED)) initialDownloadUpdate.bytesDownloaded else episode.estimatedBytes
        )
    }

    private fun setUpTitle(episode: Episode) {
        val titleTextView = view.findViewById<FontTextView>(R.id.unitary_title)
        titleTextView.text = episode.title
    }

    private fun setUpDate(episode: Episode) {
        val dateTextView = view.findViewById<FontTextView>(R.id.unitary_date)
        // The date slot is filled from menuTitle.
        dateTextView.text = episode.menuTitle
    }

    private fun setUpContent(episode: Episode) {
        val summaryTextview = view.findViewById<FontTextView>(
            R.id.unitary_description_summary
        )
        val countryTextView = view.findViewById<FontTextView>(
            R.id.unitary_description_country
        )
        val directorTextView = view.findViewById<FontTextView>(
            R.id.unitary_description_director
        )
        val productionYearTextView = view.findViewById<FontTextView>(
            R.id.unitary_description_production_year
        )
        val genreTextView = view.findViewById<FontTextView>(
            R.id.unitary_description_genre
        )
        val castTextView = view.findViewById<FontTextView>(
            R.id.unitary_description_cast
        )

        UiDataFormatter.setupContentDescription(
            summaryTextview,
            countryTextView,
            directorTextView,
            productionYearTextView,
            genreTextView,
            castTextView,
            episode.summary,
            episode.country,
            episode.director,
            episode.productionYear,
            episode.genre,
            episode.casting
        )
    }

    private fun setUpAvailabilityField(episode: Episode) {
        val availabilityText = view.findViewById<FontTextView>(
            R.id.unitary_availability_text
        )
        val availabilityClock = view.findViewById<ImageView>(
            R.id.unitary_availability_clock
        )
        UiDataFormatter.setUpAvailability(
            episode.availabilityString,
            episode.availabilityColor,
            availabilityText,
            availabilityClock
        )
    }

    private fun setUpButtons(episode: Episode) {
        setupPlayButton(episode)
        setUpDownloadButton(episode, initialDownloadUpdate)
    }

    /**
     * There are three cases. With no matching player content, the button is drawn as not
     * downloaded. With COMPLETED, it is drawn as completed and clicks go to the constructor's
     * listener. Any other status is passed to the adapter listener.
     */
    private fun setUpDownloadButton(episode: Episode, downloadUpdate: DownloadUpdate) {
        val downloadButton = view.findViewById<DownloadButton>(
            R.id.unitary_buttons_download
        )

        // The episode is matched by contentId against episodeId, and find returns the first match
        // or null.
        val ocsPlayerContent = episodesOcsPlayerContents.find {episodeOcsPlayerContent: OcsPlayerContent ->  episodeOcsPlayerContent.contentId == episode.episodeId}

        if (ocsPlayerContent != null) {
            if (downloadUpdate.status == DownloadStatus.COMPLETED) {
                downloadButton.drawForCompleted()
                // In the completed case serializedPageAdapterListener is not consulted, so this
                // branch works even when that listener is null.
                downloadButton.setOnClickListener(this.onCompletedDownloadClickListener)
            } else {
                // If the adapter listener is null, nothing is redrawn and the button keeps
                // whatever it last showed. The whole episode list is passed as the offline
                // playlist.
                this.serializedPageAdapterListener?.drawDownloadButton(
                    downloadButton = downloadButton,
                    downloadUpdate = downloadUpdate,
                    contentCategory = this.contentCategory,
                    ocsPlayerContent = ocsPlayerContent,
                    offlinePlaylist = this.episodesOcsPlayerContents,
                    isDownloadable = episode.canBeDownloaded()
                )
            }
        } else {
            // This branch ignores the download status entirely.
            downloadButton.drawForNotDownloaded(false)
        }
    }

    private fun setupPlayButton(episode: Episode) {
        playButton = view.findViewById(R.id.unitary_buttons_play)
        // An empty cidBestQuality greys the button out. A click listener set later through
        // setOnButtonPlayClickListener is still attached either way.
        if (episode.playInfoId.cidBestQuality.length == 0) {
            /* No content IDs, grey out buttons */
            playButton.drawButton(false)
        } else {
            playButton.drawButton(true)
        }
    }

    private fun setUpBroadcastPlanning(episode: Episode) {
        val linearPlanningHolder = view.findViewById<ConstraintLayout>(
            R.id.unitary_broadcast_planning_holder
        )
        val linearPlanningArrow = view.findViewById<ImageView>(
            R.id.unitary_broadcast_planning_arrow
        )
        val linearPlanningDetails =
            view.findViewById<FontTextView>(R.id.unitary_broadcast_planning_details)
        // UiDataFormatter receives both the holder and the arrow, so how an episode with no
        // planning is shown is decided there.
        UiDataFormatter.setUpBroadcastPlanning(
            episode.linearPlanning,
            linearPlanningHolder,
            linearPlanningDetails,
            linearPlanningArrow
        )
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        // Delegates to the dialog, so a later call replaces the listener set by an earlier one.
        dialog.setOnDismissListener(onDismissListener)
    }

    fun setOnButtonPlayClickListener(onPlayClickListener: View.OnClickListener) {
        // Throws if called before prepareLayout, since playButton is still unassigned then.
        playButton.setOnClickListener(onPlayClickListener)
    }
}
