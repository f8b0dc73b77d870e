/*
 * Shows the detail screen for a single content item, filling it from the LiveData streams of
 * UnitaryViewModel. onCreate registers every observer once, with the fragment as lifecycle owner,
 * and onStart then starts the shimmer placeholder and asks the view model to load data from the
 * fragment arguments. Each emission of unitaryPageLiveData carries the destination extras and the
 * page, and redraws the title, picture, favourite, progress, buttons, banners, description,
 * broadcast planning and additional content sets. Download state arrives on two other streams,
 * which redraw the download button and the file size. Boolean flags limit autoplay, the
 * download-click observer and generic playback to one run each, and onStop removes the download
 * listener that the page draw registered.
 */
package fr.fenroren.ocs.screens.ui.unitary

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout

import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.buttons.TrailerButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.CsaIconsHolder
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailFragment
import fr.fenroren.ocs.screens.ui.UiDataFormatter
import fr.fenroren.ocs.screens.ui.additionalcontents.AdditionalContentSetsAdapter

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment keeps its observers and adapter across view recreation, because they hang off the
 * fragment and not its view. The lateinit views are bound in onCreateView.
 */
class UnitaryFragment : AbstractContentDetailFragment() {

    private val LOG_TAG = UnitaryFragment::class.java.name
    /**
     * Resolved through Koin when the fragment is constructed. Property initializers run top to
     * bottom, so this and imageLoaderHelper must stay above the adapter that receives them.
     */
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    /**
     * Koin's lazy viewModel delegate, scoped to this fragment, so the same instance survives view
     * recreation.
     */
    private val unitaryViewModel: UnitaryViewModel by viewModel()
    /**
     * Created once per fragment instance and reused by every view the fragment inflates, so
     * onDestroyView has to detach it from the old RecyclerView.
     */
    private val additionalContentSetsAdapter = AdditionalContentSetsAdapter(imageLoaderHelper, logger)

    // Some flags
    private var isDownloadClickEventObserved = false
    /**
     * Set on the first page emission so autoplay from destination extras fires once per fragment
     * instance, not again when onStart reloads the page.
     */
    private var isDeeplinkParamsManaged = false
    /**
     * Blocks repeated generic play requests from additional-content taps. onStart clears it, so
     * one request is allowed per start.
     */
    private var isGenericPlayRequested = false
    private var broadcastPlanningIsExpanded = false

    /**
     * Stays null until highLeftIconsLiveData emits. While null, setupHighLeftIcon resolves to -1
     * and hides the icon.
     */
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    /**
     * Assigned only by the csaIconsLiveData observer. setupBannerInfo reads it, so it must be set
     * before the first page is drawn.
     */
    private lateinit var csaIconsHolder: CsaIconsHolder

    // Views
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout
    private lateinit var shimmerView: View
    private lateinit var contentPictureView: ImageView
    private lateinit var contentTitleView: FontTextView
    private lateinit var contentHighLeftIconView: ImageView
    private lateinit var contentFavouriteView: AppCompatCheckBox
    private lateinit var contentProgressionView: ProgressBar
    private lateinit var playButton: PlayButton
    private lateinit var trailerButton: TrailerButton
    private lateinit var downloadButton: DownloadButton
    private lateinit var availabilityText: FontTextView
    private lateinit var availabilityClock: ImageView
    private lateinit var bannerInfoHD: ImageView
    private lateinit var bannerInfoUHD: ImageView
    private lateinit var bannerInfoUs24: ImageView
    private lateinit var bannerInfoCsa: ImageView
    private lateinit var bannerInfoHbo: ImageView
    private lateinit var bannerInfoHearingImpaired: ImageView
    private lateinit var bannerInfoOriginal: ImageView
    private lateinit var bannerInfoLanguage: FontTextView
    private lateinit var bannerInfoDuration: FontTextView
    private lateinit var bannerInfoFileSize: FontTextView
    private lateinit var descriptionSummary: FontTextView
    private lateinit var descriptionCountry: FontTextView
    private lateinit var descriptionDirector: FontTextView
    private lateinit var descriptionProductionYear: FontTextView
    private lateinit var descriptionGenre: FontTextView
    private lateinit var descriptionCast: FontTextView
    private lateinit var broadcastPlanningHolder: ConstraintLayout
    private lateinit var broadcastPlanningTitle: FontTextView
    private lateinit var broadcastPlanningArrow: ImageView
    private lateinit var broadcastPlanningDetails: FontTextView
    private lateinit var additionalContentsSetsRecyclerView: RecyclerView

    /**
     * Replaced on every page emission. The additional-content selection listener reads it at click
     * time, so it always tracks the latest page id.
     */
    private lateinit var unitaryPage: ContentPage.UnitaryPage

    /**
     * Observers use the fragment, not its view, as lifecycle owner, so each is registered exactly
     * once per fragment instance and delivers only while the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeShowNewFavouritePopup(unitaryViewModel)

        observeDestinationChange(unitaryViewModel)
        observeErrorWithRetryBundle()

        observeFetchSignage()
        observeFetchUnitaryPage()

        observeGetDownloadStatus()
        observeDownloadListChange()

        observeHighLeftIconsLiveData()
        observeHighRightIconsLiveData()
    }

    /**
     * Only stores the holder. Nothing is redrawn here, so banners pick up new CSA icons on the
     * next page draw.
     */
    private fun observeFetchSignage() {
        unitaryViewModel.csaIconsLiveData.observe(
            this,
            Observer<CsaIconsHolder> { csaIconsHolder: CsaIconsHolder ->
                this.csaIconsHolder = csaIconsHolder
            },
        )
    }

    /**
     * The nullable cast turns the redirect into a no-op when the fragment has no activity.
     */
    private fun observeErrorWithRetryBundle() {
        unitaryViewModel.errorWithRetryBundleLiveData.observe(
            this,
            { (activity as AbstractScreenActivity?)?.redirectToErrorFragment(it) },
        )
    }

    /**
     * Each emission destructures into the destination extras and the page, and redraws the whole
     * screen, including after every onStart reload.
     */
    private fun observeFetchUnitaryPage() {
        unitaryViewModel.unitaryPageLiveData.observe(
            this,
            { (destinationExtra, unitaryPage) ->

                // Draw the page
                hideShimmerView()
                // Stored before the download calls below, which read it through
                // this@UnitaryFragment.
                this.unitaryPage = unitaryPage

                val unitaryContent = unitaryPage.content
                // Fires on every emission, so each start of the fragment counts as a new screen
                // view.
                unitaryViewModel.trackContentPageScreenView(unitaryContent.id)
                contentTitleView.text = unitaryContent.title
                imageLoaderHelper.loadImage(
                    unitaryContent.imageUrl,
                    contentPictureView,
                )
                setupFavouriteCheckbox(
                    unitaryViewModel,
                    contentFavouriteView,
                    unitaryContent.id,
                    unitaryContent.title,
                    unitaryContent.isBookmarkable,
                    unitaryContent.favourite,
                )
                setupHighLeftIcon(unitaryContent)
                setupProgression(unitaryContent)
                setupPlayButton(unitaryContent, destinationExtra)
                setupTrailerButton(unitaryContent)

                // Setup and draw download button
                val ocsDownloadSupervisor = (activity as AbstractActivity?)?.ocsDownloadSupervisor
                // Download state is initialised only when the activity exposes a supervisor. A new
                // download listener is then added on every emission; onStop removes only the one
                // the view model reports as created.
                ocsDownloadSupervisor?.let { supervisor ->
                    unitaryViewModel.initDownloadUpdate(
                        destinationExtra,
                        this@UnitaryFragment.unitaryPage,
                        supervisor,
                    )
                }

                (activity as AbstractActivity?)?.addDownloadListener(
                    unitaryViewModel.createDownloadListener(
                        destinationExtra,
                        this@UnitaryFragment.unitaryPage,
                    ),
                )

                // Setup auto-play
                setUpAutoPlay(destinationExtra, unitaryContent)

                // Draw content description
                setupAvailabilityView(unitaryContent)
                setupBannerInfo(unitaryContent)
                setupContentDescription(unitaryContent)
                setupContentBroadcastPlanning(unitaryContent)

                // Draw additional contents
                drawAdditionalContents(unitaryContent.additionalContentSets)

                // The activity-level click LiveData would gain one more observer per page emission
                // without this flag. Because of it, only the content id of the first page drawn is
                // matched.
                if (!isDownloadClickEventObserved) {
                    isDownloadClickEventObserved = true
                    observeDownloadClickEvent(unitaryContent.id)
                }
            },
        )
    }

    /**
     * Autoplay is driven only by the destination extras, and only on the first page emission.
     */
    private fun setUpAutoPlay(
        destinationExtra: Bundle,
        unitaryContent: UnitaryContent,
    ) {
        // Checked and set before reading the extras, so even a false autoplay value consumes the
        // one chance.
        if (!isDeeplinkParamsManaged) {
            isDeeplinkParamsManaged = true
            // A missing EXTRA_AUTOPLAY key reads as false, so normal navigation never autoplays.
            val isAutoPlayRequested =
                destinationExtra.getBoolean(Destination.HomePageDestination.EXTRA_AUTOPLAY, false)

            if (isAutoPlayRequested) {
                // A missing detail link falls back to an empty string, which is passed on to
                // playUnitaryContent unchanged.
                val detailLink =
                    destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
                playUnitaryContent(detailLink, unitaryContent, unitaryViewModel)
            }
        }
    }

    /**
     * The activity-wide LiveData emits the id of whichever download button was clicked. Only
     * clicks whose id equals this page's content id are tracked.
     */
    private fun observeDownloadClickEvent(contentId: String) {
        (activity as AbstractScreenActivity).uiLiveDataHolder.trackDownloadClickEventLiveData.observe(
            this,
            { downloadButtonClickedContentId ->
                if (downloadButtonClickedContentId == contentId) {
                    // The content id is passed both as the tracked id and as the event label, with
                    // an empty list name.
                    unitaryViewModel.trackContentActionEvent(
                        downloadButtonClickedContentId,
                        TrackingConstants.EventAction.DOWNLOADS_DETAILS.value,
                        downloadButtonClickedContentId,
                        "",
                    )
                }
            },
        )
    }

    /**
     * The same holder goes to the adapter for its thumbnails and is kept here for the page's own
     * high-left icon in setupHighLeftIcon.
     */
    private fun observeHighLeftIconsLiveData() {
        unitaryViewModel.highLeftIconsLiveData.observe(this) {
            additionalContentSetsAdapter.setHighLeftIconsHolder(it)
            highLeftIconsHolder = it
        }
    }

    /**
     * Only the adapter needs high-right icons; the page itself shows none.
     */
    private fun observeHighRightIconsLiveData() {
        unitaryViewModel.highRightIconsLiveData.observe(this) {
            additionalContentSetsAdapter.setHighRightIconsHolder(it)
        }
    }

    /**
     * Single-status stream: the button is redrawn for every update, but the file size is
     * overwritten only once a download has completed.
     */
    private fun observeGetDownloadStatus() {
        unitaryViewModel.downloadStatusLiveData.observe(
            this,
            { (downloadUpdate, ocsPlayerContent, contentCategory, isDownloadable) ->
                setupDownloadButton(
                    downloadUpdate,
                    contentCategory,
                    ocsPlayerContent,
                    isDownloadable,
                )

                // For a completed download the banner shows the real downloaded byte count instead
                // of the estimate that setupBannerInfo passed to the formatter.
                if (downloadUpdate.status == DownloadStatus.COMPLETED) {
                    setupFileSize(downloadUpdate.bytesDownloaded)
                }
            },
        )
    }

    /**
     * List stream: only the first update whose contentId matches this content is used. If none
     * matches, nothing on screen changes.
     */
    private fun observeDownloadListChange() {
        unitaryViewModel.downloadUpdateListLiveData.observe(
            this,
            { (downloadUpdateList, ocsPlayerContent, contentCategory, isDownloadable) ->
                downloadUpdateList
                    .firstOrNull { it.contentId == ocsPlayerContent.contentId }
                    ?.let {
                        // Redraws the button for the matching update whatever its status.
                        setupDownloadButton(it, contentCategory, ocsPlayerContent, isDownloadable)
                        // COMPLETED shows the real size. For any status other than COMPLETED or
                        // REMOVING, the file size text keeps its previous value.
                        if (it.status == DownloadStatus.COMPLETED) {
                            setupFileSize(it.bytesDownloaded)
                        } else if (it.status == DownloadStatus.REMOVING) {
                            // While a download is being removed, the size falls back to the
                            // content's estimate, undoing the real size shown on completion.
                            setupFileSize(ocsPlayerContent.estimatedBytes)
                        }
                    }
            },
        )
    }

    /**
     * Inflates without attaching (false) because the fragment manager adds the returned view. It
     * binds every lateinit view and wires the shared adapter to the new RecyclerView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.fragment_unitary,
            container,
            false,
        ).also { view ->
            shimmerView = view.findViewById(R.id.shimmer_view_unitary)
            shimmerFrameLayoutView = view.findViewById(R.id.shimmer_view_unitary_layout)
            contentTitleView = view.findViewById(R.id.content_title)
            contentPictureView = view.findViewById(R.id.content_picture)
            contentHighLeftIconView = view.findViewById(R.id.content_high_left_icon)
            contentFavouriteView = view.findViewById(R.id.content_favourite)
            contentProgressionView = view.findViewById(R.id.content_progression)
            playButton = view.findViewById(R.id.unitary_buttons_play)
            downloadButton = view.findViewById(R.id.unitary_buttons_download)
            trailerButton = view.findViewById(R.id.unitary_buttons_trailer)
            availabilityText = view.findViewById(R.id.unitary_availability_text)
            availabilityClock = view.findViewById(R.id.unitary_availability_clock)
            bannerInfoHD = view.findViewById(R.id.unitary_banner_info_HD)
            bannerInfoUHD = view.findViewById(R.id.unitary_banner_info_UHD)
            bannerInfoUs24 = view.findViewById(R.id.unitary_banner_info_us24)
            bannerInfoCsa = view.findViewById(R.id.unitary_banner_info_csa)
            bannerInfoHbo = view.findViewById(R.id.unitary_banner_info_hbo)
            bannerInfoHearingImpaired =
                view.findViewById(R.id.unitary_banner_info_hearing_impaired)
            bannerInfoOriginal = view.findViewById(R.id.unitary_banner_info_original)
            bannerInfoLanguage = view.findViewById(R.id.unitary_banner_info_language)
            bannerInfoDuration = view.findViewById(R.id.unitary_banner_info_duration)
            bannerInfoFileSize = view.findViewById(R.id.unitary_banner_info_file_size)
            descriptionSummary = view.findViewById(R.id.unitary_description_summary)
            descriptionCountry = view.findViewById(R.id.unitary_description_country)
            descriptionDirector = view.findViewById(R.id.unitary_description_director)
            descriptionProductionYear =
                view.findViewById(R.id.unitary_description_production_year)
            descriptionGenre = view.findViewById(R.id.unitary_description_genre)
            descriptionCast = view.findViewById(R.id.unitary_description_cast)
            broadcastPlanningHolder =
                view.findViewById(R.id.unitary_broadcast_planning_holder)
            broadcastPlanningTitle = view.findViewById(R.id.unitary_broadcast_planning_title)
            broadcastPlanningArrow = view.findViewById(R.id.unitary_broadcast_planning_arrow)
            broadcastPlanningDetails =
                view.findViewById(R.id.unitary_broadcast_planning_details)
            additionalContentsSetsRecyclerView =
                view.findViewById(R.id.unitary_additional_contents_sets_recyclerview)

            // Must run after the RecyclerView is bound. It reattaches the long-lived adapter on
            // every view creation.
            setUpAdditionalContents()
        }
    }

    /**
     * The page is reloaded on every start, so returning to this screen refreshes progress,
     * favourite and availability.
     */
    override fun onStart() {
        super.onStart()
        // Cleared before loading so a generic play request is allowed again after returning to the
        // screen.
        isGenericPlayRequested = false
        loadPage()
    }

    /**
     * With no arguments nothing happens and the shimmer is not shown. Otherwise the shimmer runs
     * until the page observer or drawAdditionalContents hides it.
     */
    private fun loadPage() {
        arguments?.let {
            val fragmentArgs = UnitaryFragmentArgs.fromBundle(it)
            val destinationExtra = fragmentArgs.destinationExtra

            showShimmerView()
            // Triggers the LiveData emissions observed in onCreate. contentUseCasesHolder comes
            // from the base fragment.
            unitaryViewModel.initLivedatas(destinationExtra, contentUseCasesHolder)
        }
    }

    /**
     * Hides the shimmer so a reload that has not finished does not leave it animating. Removes the
     * download listener that the page draw registered, if the view model reports one.
     */
    override fun onStop() {
        super.onStop()
        hideShimmerView()
        val createdDownloadListener = unitaryViewModel.getCreatedDownloadListener()
        if (createdDownloadListener != null) {
            (activity as AbstractActivity?)?.removeDownloadListener(
                createdDownloadListener,
            )
        }
    }

    /**
     * Starting the animation and making the placeholder visible go together; hideShimmerView
     * reverses both.
     */
    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    private fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    /**
     * Only the first highLeftIcon entry is used, and an empty list looks up "". If the holder is
     * null or returns -1, the icon is hidden. For example, an empty list with a holder that maps
     * "" to -1 gives GONE.
     */
    private fun setupHighLeftIcon(unitaryContent: UnitaryContent) {
        var highLeftIconResourceId =
            highLeftIconsHolder?.getHighLeftIconResourceId(unitaryContent.highLeftIcon.getOrElse(0) { "" })
                ?: -1

        // A valid id sets the drawable and shows the view. Otherwise the view is collapsed with
        // GONE.
        if (highLeftIconResourceId != -1) {
            contentHighLeftIconView.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    highLeftIconResourceId,
                ),
            )
            contentHighLeftIconView.visibility = View.VISIBLE
        } else {
            contentHighLeftIconView.visibility = View.GONE
        }
    }

    /**
     * Position 0 or below means no progress and hides the bar. For example, position 42.7f shows
     * the bar with progress 42, because toInt truncates.
     */
    private fun setupProgression(unitaryContent: UnitaryContent) {
        if (unitaryContent.position <= 0f) {
            contentProgressionView.visibility = View.GONE
        } else {
            contentProgressionView.visibility = View.VISIBLE
            contentProgressionView.progress = unitaryContent.position.toInt()
        }
    }

    /**
     * Content counts as streamable only when its best-quality cid is non-empty. Otherwise the
     * button is drawn disabled and no listener is set here.
     */
    private fun setupPlayButton(
        unitaryContent: UnitaryContent,
        destinationExtra: Bundle,
    ) {
        val isStreamable = unitaryContent.playInfoId.cidBestQuality.isNotEmpty()
        if (isStreamable) {
            playButton.drawButton(true)
            playButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tracks the play action before starting playback, with the content id as
                        // both id and label.
                        unitaryViewModel.trackContentActionEvent(
                            unitaryContent.id,
                            TrackingConstants.EventAction.PLAY_STREAMING.value,
                            unitaryContent.id,
                            "",
                        )

                        // The detail link is read from the extras at click time; a missing key
                        // gives "".
                        val detailLink =
                            destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
                        playUnitaryContent(detailLink, unitaryContent, unitaryViewModel)
                    }
                },
            )
        } else {
            playButton.drawButton(false)
        }
    }

    /**
     * An empty trailer link disables the button. Tablets keep its space with INVISIBLE, phones
     * collapse it with GONE.
     */
    private fun setupTrailerButton(unitaryContent: UnitaryContent) {
        val detailLink = unitaryContent.trailerDetailLink
        if (detailLink.isEmpty()) {
            trailerButton.visibility = if (isTablet()) View.INVISIBLE else View.GONE
            trailerButton.isEnabled = false
        } else {
            trailerButton.visibility = View.VISIBLE
            trailerButton.isEnabled = true
            trailerButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Captures the link read when the button was set up, so a later page
                        // emission replaces the listener with one holding the new link.
                        playTrailerContent(detailLink, unitaryViewModel)
                    }
                },
            )
        }
    }

    /**
     * The activity draws the button, tagged as coming from this fragment, with the single content
     * also passed as a one-item list.
     */
    private fun setupDownloadButton(
        downloadUpdate: DownloadUpdate,
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        isDownloadable: Boolean,
    ) {
        (activity as AbstractScreenActivity?)?.drawDownloadButton(
            DownloadButtonViewModel.DownloadButtonOrigin.UNITARY_FRAGMENT,
            downloadButton,
            downloadUpdate,
            contentCategory,
            ocsPlayerContent,
            listOf(ocsPlayerContent),
            isDownloadable,
        )
    }

    private fun setupAvailabilityView(content: UnitaryContent) {
        UiDataFormatter.setUpAvailability(
            content.availabilityString,
            content.availabilityColor,
            availabilityText,
            availabilityClock,
        )
    }

    /**
     * Every banner is reset to GONE first so icons from a previous emission do not linger when the
     * helper re-shows only the relevant ones. The file size view is not reset here.
     */
    private fun setupBannerInfo(unitaryContent: UnitaryContent) {
        // Hide all banners before setting them up
        bannerInfoOriginal.visibility = View.GONE
        bannerInfoUs24.visibility = View.GONE
        bannerInfoHbo.visibility = View.GONE
        bannerInfoHD.visibility = View.GONE
        bannerInfoUHD.visibility = View.GONE
        bannerInfoHearingImpaired.visibility = View.GONE
        bannerInfoCsa.visibility = View.GONE
        bannerInfoLanguage.visibility = View.GONE
        bannerInfoDuration.visibility = View.GONE

        UiDataFormatter.setupBannerInfo(
            context = requireContext(),
            icons = unitaryContent.bannerInfoIcons,
            csaIconsHolder = csaIconsHolder,
            language = unitaryContent.language,
            csa = unitaryContent.csa,
            quality = unitaryContent.quality,
            bannerInfoHD = bannerInfoHD,
            bannerInfoUHD = bannerInfoUHD,
            bannerInfoUs24 = bannerInfoUs24,
            bannerInfoCsa = bannerInfoCsa,
            bannerInfoHbo = bannerInfoHbo,
            bannerInfoHearingImpaired = bannerInfoHearingImpaired,
            bannerInfoOriginal = bannerInfoOriginal,
            bannerInfoLanguage = bannerInfoLanguage,
            bannerInfoDuration = bannerInfoDuration,
            infoFileSize = bannerInfoFileSize,
            durationText = unitaryContent.durationText,
            estimatedBytes = unitaryContent.estimatedBytes,
        )
    }

    /**
     * Formatter.formatShortFileSize renders the byte count as a short size string with a unit,
     * such as megabytes, and makes the banner visible.
     */
    private fun setupFileSize(bytes: Long) {
        val formattedBytes = Formatter.formatShortFileSize(context, bytes)
        bannerInfoFileSize.text = formattedBytes
        bannerInfoFileSize.visibility = View.VISIBLE
    }

    private fun setupContentDescription(unitaryContent: UnitaryContent) {
        UiDataFormatter.setupContentDescription(
            descriptionSummary,
            descriptionCountry,
            descriptionDirector,
            descriptionProductionYear,
            descriptionGenre,
            descriptionCast,
            unitaryContent.summary,
            unitaryContent.country,
            unitaryContent.director,
            unitaryContent.productionYear,
            unitaryContent.genre,
            unitaryContent.casting,
        )
    }

    private fun setupContentBroadcastPlanning(unitaryContent: UnitaryContent) {
        UiDataFormatter.setUpBroadcastPlanning(
            unitaryContent.linearPlanning,
            broadcastPlanningHolder,
            broadcastPlanningDetails,
            broadcastPlanningArrow,
        )
    }

    /**
     * Additional content sets are stacked in a vertical list.
     */
    private fun setUpAdditionalContents() {
        additionalContentsSetsRecyclerView.adapter = additionalContentSetsAdapter
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        additionalContentsSetsRecyclerView.layoutManager = layoutManager
    }

    /**
     * The adapter outlives the view, so it is detached before the view is destroyed to keep the
     * old RecyclerView from staying referenced through it.
     */
    override fun onDestroyView() {
        additionalContentsSetsRecyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * Also hides the shimmer, so the placeholder goes away even when this runs on its own. The
     * adapter data and the selection listener are replaced on every page draw.
     */
    private fun drawAdditionalContents(additionalContentSets: List<AdditionalContentSet>) {
        hideShimmerView()
        additionalContentSetsAdapter.setAdditionalContentSets(additionalContentSets)

        additionalContentSetsAdapter.setOnSelectionListener(object : AdditionalContentSetsAdapter.AdditionalContentSelectionListener {
            override fun onSelectAdditionalContentSetTitle(additionalContentSet: AdditionalContentSet) {
                // Tracked against the current page's content id with the set link as label and the
                // HBO list name. navigateToHboSection then tracks a second event, so each title
                // tap produces two events.
                unitaryViewModel.trackContentActionEvent(
                    unitaryPage.content.id,
                    TrackingConstants.EventAction.RUBRIC.value,
                    additionalContentSet.link,
                    TrackingConstants.ListNames.HBO.value,
                )
                navigateToHboSection(additionalContentSet)
            }

            override fun onSelectAdditionalContent(
                additionalContentSet: AdditionalContentSet,
                additionalContent: AdditionalContent,
            ) {
                // Playable items start playback directly through the guarded generic play. All
                // others open their detail page, tracked under the set description.
                if (additionalContent.isPlayable) {
                    playGenericContent(additionalContent.detailLink, additionalContent.id)
                } else {
                    navigateToContent(
                        additionalContent.detailLink,
                        additionalContent.id,
                        additionalContentSet.description,
                    )
                }
            }
        })
    }

    /**
     * Tracks a thumbnail action, using the set description as list name, then asks the activity to
     * open the detail link. Without an activity only the tracking happens.
     */
    private fun navigateToContent(
        detailLink: String,
        trackingContentId: String,
        sectionTitle: String,
    ) {
        unitaryViewModel.trackContentActionEvent(
            trackingContentId,
            TrackingConstants.EventAction.THUMBNAIL.value,
            trackingContentId,
            sectionTitle,
        )

        (activity as AbstractScreenActivity?)?.redirectToDetailContent(detailLink)
    }

    /**
     * The HBO list name fills the id, label and list name of this event; the set link is used only
     * for the redirect.
     */
    private fun navigateToHboSection(additionalContentSet: AdditionalContentSet) {
        unitaryViewModel.trackContentActionEvent(
            TrackingConstants.ListNames.HBO.value,
            TrackingConstants.EventAction.RUBRIC.value,
            TrackingConstants.ListNames.HBO.value,
            TrackingConstants.ListNames.HBO.value,
        )

        (activity as AbstractScreenActivity?)?.redirectToHboPage(additionalContentSet.link)
    }

    /**
     * Playback is requested through the activity at most once per start; taps after the first are
     * ignored until onStart clears the flag.
     */
    private fun playGenericContent(
        detailLink: String,
        trackingContentId: String,
    ) {
        // The flag is set even when no activity is attached, so a tap made while detached also
        // uses up the one request.
        if (!isGenericPlayRequested) {
            isGenericPlayRequested = true
            (activity as AbstractScreenActivity?)?.requestGenericPlayContent(
                detailLink,
                trackingContentId,
            )
        }
    }
}
