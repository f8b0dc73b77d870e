/*
 * Shows the detail screen of one magazine. The view model loads the page, while a shimmer
 * placeholder covers the screen, and the result fills a RecyclerView adapter with episodes and
 * download state, the header image, the title, the favourite checkbox and either a play button or
 * a trailer button. Each onStart reloads the page and registers a download listener, and each
 * onStop removes it. Remove mode, for deleting downloads, is shared state kept in the activity's
 * uiLiveDataHolder.removeModeLiveData: a long click sets it, and back, exit, delete and onDestroy
 * clear it. The adapter is built in onAttach, so it must exist before onCreateView attaches it to
 * the list.
 */
package fr.fenroren.ocs.screens.ui.magazines

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.buttons.TrailerButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationVerticalLinearLayout
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.models.CsaIconsHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailFragment
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.RemoveModeView
import fr.fenroren.ocs.screens.ui.SerializedPageAdapterListener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Relies on inherited helpers such as playMagazineContent, playTrailerContent,
 * setupFavouriteCheckbox, createDetailContentPopup and contentUseCasesHolder, which are called
 * below with this fragment's view model.
 */
class MagazineFragment : AbstractContentDetailFragment() {

    private val LOG_TAG = MagazineFragment::class.java.name

    /**
     * These dependencies are resolved from Koin through get() when the fragment object is
     * constructed, not later in the lifecycle.
     */
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val contentInfoTextBuilder: ContentInfoTextBuilder = get()
    /**
     * Used by the long-click handler installed in setupAdapter to give feedback when remove mode
     * starts.
     */
    internal val vibratorHelper: VibratorHelper = get()

    /**
     * Created in onAttach. setupAdapter in onCreateView and all page callbacks assume it is
     * already set, which holds because onAttach always runs first.
     */
    private lateinit var magazineAdapter: MagazineAdapter

    private val magazineViewModel: MagazineViewModel by viewModel()
    private val platforms: Platforms = get()

    private lateinit var shimmerView: View
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout

    private lateinit var contentImageBackground: ImageView
    private lateinit var contentFavouriteView: AppCompatCheckBox
    private lateinit var playButton: PlayButton
    private lateinit var trailerButton: TrailerButton
    private lateinit var magazineTitleView: FontTextView
    private lateinit var magazineRecyclerView: RecyclerView
    private lateinit var removeModeView: RemoveModeView

    /**
     * The page result arrives again on every start, and this flag keeps observeDownloadClickEvent
     * from registering a second observer.
     */
    private var isDownloadClickEventObserved = false
    /**
     * Makes the deeplink autoplay or episode opening happen at most once per fragment instance,
     * even though nextEpisodeToPlayLiveData can emit on every reload.
     */
    private var isDeeplinkParamsManaged = false

    private lateinit var root: View
    private lateinit var appBarLayout: AppBarLayout

    /**
     * Back press first leaves remove mode and resets the shared flag. Only when remove mode is off
     * does it pop the navigation back stack. The callback is enabled from construction and
     * disabled in onDestroy.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (removeModeView.isRemoveModeEnabled) {
                removeModeView.disableRemoveMode()
                (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
                    UiLiveDataHolder.RemoveModeParameters(false, null)
            } else {
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Pushes each selected id into deleteDownloadLiveData in turn, so observers receive one id per
     * value. It then marks those ids removed in the adapter and reuses the exit listener to leave
     * remove mode. With no selection nothing happens and remove mode stays on.
     */
    private val onRemoveModeDeleteButtonClickListener = View.OnClickListener {
        val episodesIdsToDelete = magazineAdapter.getSelectedEpisodesIdsToDelete()
        if (episodesIdsToDelete.isNotEmpty()) {
            episodesIdsToDelete.forEach { contentId ->
                (activity as AbstractScreenActivity).uiLiveDataHolder.deleteDownloadLiveData.value = contentId
            }
            magazineAdapter.updateRemovedEpisodesIds(episodesIdsToDelete)
            onExitRemoveModeClickListener.onClick(it)
        }
    }

    /**
     * Set by the first playGenericContent call so that later taps are ignored. onStart clears it
     * so playback can be requested again after returning to the screen.
     */
    private var isGenericPlayRequested: Boolean = false

    /**
     * Assigned only when a page result arrives. navigateToHboSection and showPopupDetailContent
     * read it, so they need a page to have loaded first.
     */
    private lateinit var magazinePage: ContentPage.MagazinePage
    private lateinit var contentDetailLink: String
    /**
     * Filled from csaIconsLiveData and needed by createDetailContentPopup, so a popup can only
     * open after that live data has emitted.
     */
    private lateinit var csaIconsHolder: CsaIconsHolder

    /**
     * Setting the shared flag to disabled also triggers observeUpdateRemoveLiveData, which
     * restores scrolling, the app bar and the favourite view through setUpRemoveMode.
     */
    private val onExitRemoveModeClickListener = View.OnClickListener {
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value = UiLiveDataHolder.RemoveModeParameters(false, null)
        removeModeView.disableRemoveMode()
        magazineAdapter.unCheckAllDownloads()
    }

    /**
     * Checks or unchecks every download row in the adapter, then redraws the select-all control to
     * match the new state.
     */
    private val onSelectAllCheckBoxChangeListener = CompoundButton.OnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
        if (isChecked)
            magazineAdapter.checkAllDownloads()
        else
            magazineAdapter.unCheckAllDownloads()
        removeModeView.updateSelectAllView(isChecked, platforms)
    }

    /**
     * Casts the activity to AbstractScreenActivity without a check, so the fragment can only be
     * hosted by that activity type. The adapter listener sends row events to the activity's
     * navigation and playback methods and records tracking events through the view model.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        magazineAdapter = MagazineAdapter(activity as AbstractScreenActivity, contentInfoTextBuilder, imageLoaderHelper, logger)
        magazineAdapter.attachAdapterListener(object : SerializedPageAdapterListener {
            override fun drawDownloadButton(
                downloadButton: DownloadButton,
                downloadUpdate: DownloadUpdate,
                contentCategory: ContentCategory,
                ocsPlayerContent: OcsPlayerContent,
                offlinePlaylist: List<OcsPlayerContent>,
                isDownloadable: Boolean
            ) {
                (activity as? AbstractScreenActivity)?.drawDownloadButton(
                    DownloadButtonViewModel.DownloadButtonOrigin.OTHER,
                    downloadButton,
                    downloadUpdate,
                    contentCategory,
                    ocsPlayerContent,
                    offlinePlaylist,
                    isDownloadable
                )
            }

            // Only the first request between two starts reaches the activity. Later taps neither
            // track nor play until onStart resets the flag.
            override fun playGenericContent(contentDetailLink: String, contentId: String) {
                if (!isGenericPlayRequested) {
                    magazineViewModel.trackContentActionEvent(contentId, TrackingConstants.EventAction.THUMBNAIL.value, contentId, "")
                    isGenericPlayRequested = true
                    (activity as? AbstractScreenActivity)?.requestGenericPlayContent(contentDetailLink, contentId)
                }
            }

            // A null magazineContent is ignored, so nothing is tracked and nothing plays.
            override fun playMagazineContent(detailLink: String, episodeId: String, magazineContent: MagazineContent?) {
                magazineContent?.let { currentMagazineContent ->
                    magazineViewModel.trackContentActionEvent(episodeId, TrackingConstants.EventAction.PLAY_STREAMING.value, episodeId, "", magazineContent.magazineId)
                    playMagazineContent(detailLink, episodeId, currentMagazineContent, magazineViewModel)
                }
            }

            // Series playback has no meaning on a magazine screen, so this event does nothing
            // here.
            override fun playSeriesContent(detailLink: String, episodeId: String, seriesContent: SeriesContent?) {
            }

            override fun navigateToContent(contentDetailLink: String, contentId: String, sectionTitle: String) {
                (activity as? AbstractScreenActivity)?.redirectToDetailContent(contentDetailLink)
                magazineViewModel.trackContentActionEvent(contentId, TrackingConstants.EventAction.THUMBNAIL.value, contentId, sectionTitle)
            }

            // Tracking uses the loaded magazine's id together with the HBO link and list name, so
            // it needs magazinePage to be set.
            override fun navigateToHboSection(additionalContentSet: AdditionalContentSet) {
                (activity as? AbstractScreenActivity)?.redirectToHboPage(additionalContentSet.link)
                magazineViewModel.trackContentActionEvent(magazinePage.content.magazineId, TrackingConstants.EventAction.RUBRIC.value, additionalContentSet.link, TrackingConstants.ListNames.HBO.value)
            }

            override fun showPopupDetailContent(
                episode: Episode,
                onPlayClickListener: View.OnClickListener,
                serializedPageAdapterListener: SerializedPageAdapterListener?,
                initialDownloadUpdate: DownloadUpdate,
                contentCategory: ContentCategory,
                episodesOcsPlayerContents: List<OcsPlayerContent>,
                onDismissListener: DialogInterface.OnDismissListener,
                downloadUpdateObservable: GenericObservable<DownloadUpdate?>
            ) {
                // The popup gets the CSA icons received earlier. The episode screen view is
                // tracked before the popup is shown, and the thumbnail action is tracked after it.
                val popup = createDetailContentPopup(
                    episode,
                    csaIconsHolder,
                    onPlayClickListener,
                    serializedPageAdapterListener,
                    initialDownloadUpdate,
                    contentCategory,
                    episodesOcsPlayerContents,
                    onDismissListener,
                    downloadUpdateObservable
                )
                magazineViewModel.trackContentPageScreenView(magazinePage.content.magazineId, episode.episodeId)
                popup.show()
                magazineViewModel.trackContentActionEvent(magazinePage.content.magazineId, TrackingConstants.EventAction.THUMBNAIL.value, magazinePage.content.magazineId, "")
            }
        })
        // Both selection events pass the current list of selected ids, and the remove bar only
        // shows its size. For example, three selected rows display a count of 3.
        magazineAdapter.setOnSelectionChangeListener(object : OnSelectionChangeListener {
            override fun onEpisodeSelected(episodeListToDelete: List<String>) {
                removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
            }

            override fun onEpisodeDeselected(episodeListToDelete: List<String>) {
                removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
            }
        })
        magazineAdapter.updateShouldDisplayPitchAsHeader(shouldDisplayPitchAsHeader = false)
    }

    /**
     * These observers use the fragment lifecycle rather than the view lifecycle. They are
     * registered once in onCreate, survive view recreation, and keep running between onStart and
     * onStop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeShowNewFavouritePopup(magazineViewModel)
        observeDestinationChange(magazineViewModel)
        observeErrorWithRetryBundle()
        observeFetchSignage()
        observeFetchMagazinePage()
        observeDownloadUpdates()
        observeCompletedEpisodeDownloadContent()
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    private fun observeErrorWithRetryBundle() {
        magazineViewModel.errorWithRetryBundleLiveData.observe(this) { errorWithRetryBundle ->
            (activity as? AbstractScreenActivity)?.redirectToErrorFragment(errorWithRetryBundle)
        }
    }

    private fun observeFetchSignage() {
        magazineViewModel.csaIconsLiveData.observe(this) { csaIconsHolder ->
            this.csaIconsHolder = csaIconsHolder
        }
    }

    /**
     * Each page result first stops the shimmer and then rebuilds the screen, so a reload after
     * onStart replaces the placeholder again.
     */
    private fun observeFetchMagazinePage() {
        magazineViewModel.magazinePageLiveData.observe(this) { fetchedContent ->
            hideShimmerView()
            updateMagazineRelatedContents(fetchedContent)
        }
    }

    /**
     * Feeds the adapter in order: detail link, download header, initial download states, page and
     * player contents. It then reads the downloaded count and refreshes the list once, and after
     * that wires the download listener, header views, play or trailer button and tracking.
     */
    private fun updateMagazineRelatedContents(fetchedContent: MagazineViewModel.FetchMagazinePageResult) {
        // Falls back to an empty link when the destination bundle has no detail link extra.
        contentDetailLink = fetchedContent.destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")

        magazineAdapter.setDetailLink(contentDetailLink)

        magazineAdapter.setSerializedDownloadHeader(fetchedContent.serializedDownloadHeader)
        // Evaluates to null when there is no header or no episodes. In that case, and for an empty
        // list, the initial download states are skipped.
        val initialDownloadUpdates = fetchedContent.serializedDownloadHeader?.episodes?.map { it.initialDownloadUpdate }
        if (!initialDownloadUpdates.isNullOrEmpty()) {
            magazineAdapter.run {
                updateDownloads(initialDownloadUpdates)
            }
        }
        magazinePage = fetchedContent.magazinePage
        magazineAdapter.setMagazinePage(magazinePage)
        magazineAdapter.setEpisodesOcsPlayerContents(fetchedContent.episodesOcsPlayerContents)

        // Read after the adapter has received the new page and downloads, so the remove bar count
        // matches the list that is about to be drawn.
        removeModeView.setDownloadedItemsCount(magazineAdapter.downloadedEpisodeList.count())
        magazineAdapter.notifyDataSetChanged()

        // Registers a new download listener on every page load, but only when the host is an
        // AbstractActivity with a download supervisor. onStop removes the listener that the view
        // model reports as created.
        val currentContentPage = fetchedContent.magazinePage
        (getActivity() as? AbstractActivity)?.let { abstractActivity ->
            abstractActivity.ocsDownloadSupervisor?.let { currentDownloadSupervisor ->
                abstractActivity.addDownloadListener(
                    magazineViewModel.createDownloadListener(
                        currentDownloadSupervisor,
                        currentContentPage
                    )
                )
            }
        }

        loadContentImage(fetchedContent.magazinePage.content.imageUrl)
        magazineTitleView.text = fetchedContent.magazinePage.content.title
        setupFavouriteCheckbox(
            magazineViewModel,
            contentFavouriteView,
            fetchedContent.magazinePage.content.magazineId,
            fetchedContent.magazinePage.content.title,
            fetchedContent.magazinePage.content.isBookmarkable,
            fetchedContent.magazinePage.content.favourite
        )
        setupPlayOrTrailerButton(fetchedContent.destinationExtra, fetchedContent.magazinePage)
        // The page-level screen view passes null as its first argument, while the episode popup
        // passes the magazine id and then the episode id.
        magazineViewModel.trackContentPageScreenView(null, currentContentPage.content.magazineId)

        // The observer captures the page from this first load, so the set of episode ids it checks
        // does not change on later reloads.
        if (!isDownloadClickEventObserved) {
            isDownloadClickEventObserved = true
            observeDownloadClickEvent(currentContentPage)
        }
    }

    /**
     * With autoplay and an episode id, playback starts directly. With only an id, the matching
     * episode row is clicked, or mainEpisodeToPlay when no episode matches. For example, autoplay
     * false and id e2 absent from episodesList clicks mainEpisodeToPlay. With no id, nothing
     * happens, but the flag is still consumed.
     */
    private fun manageDeeplinkParams(destinationExtra: Bundle, mainEpisodeToPlay: Episode) {
        if (!isDeeplinkParamsManaged) {
            isDeeplinkParamsManaged = true
            val autoPlay = destinationExtra.getBoolean(Destination.HomePageDestination.EXTRA_AUTOPLAY, false)
            val contentToPlayId =
                destinationExtra.getString(Destination.HomePageDestination.EXTRA_EPISODE_ID, "")

            if (autoPlay && contentToPlayId.isNotEmpty()) {
                playMagazineContent(contentDetailLink, contentToPlayId, magazinePage.content, magazineViewModel)
            } else if (contentToPlayId.isNotEmpty()) {
                magazineAdapter.performEpisodeClick(
                    magazinePage.content.episodesList.firstOrNull { it.episodeId == contentToPlayId } ?: mainEpisodeToPlay
                )
            }
        }
    }

    /**
     * Only download clicks whose content id belongs to one of this magazine's episodes are
     * tracked. Ids of other content shown elsewhere in the activity are ignored.
     */
    private fun observeDownloadClickEvent(magazinePage: ContentPage.MagazinePage) {
        (getActivity() as AbstractScreenActivity).uiLiveDataHolder.trackDownloadClickEventLiveData.observe(this) { contentId ->
            val episodes = magazinePage.content.episodesList.map { it.episodeId }.toSet()
            if (episodes.contains(contentId)) {
                magazineViewModel.trackContentActionEvent(contentId!!, TrackingConstants.EventAction.DOWNLOADS_DETAILS.value, contentId, "", magazinePage.content.magazineId)
            }
        }
    }

    /**
     * Forwards every download progress update from the view model to the adapter rows.
     */
    private fun observeDownloadUpdates() {
        magazineViewModel.downloadUpdatesLiveData.observe(this) { downloadLiveData ->
            magazineAdapter.run { updateDownloads(downloadLiveData) }
        }
    }

    private fun observeCompletedEpisodeDownloadContent() {
        magazineViewModel.completedEpisodeDownloadContentLiveData.observe(this) { episodeDownloadContent ->
            magazineAdapter.updateEpisodeDownloadContent(episodeDownloadContent)
        }
    }

    /**
     * Inflates the layout and looks up its views. setupAdapter then attaches the adapter created
     * in onAttach to the new RecyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_magazine, container, false)
        removeModeView = root.findViewById(R.id.remove_mode_view)
        removeModeView.setOnDeleteButtonClickListener(onRemoveModeDeleteButtonClickListener)

        shimmerView = root.findViewById(R.id.shimmer_view_magazine)
        shimmerFrameLayoutView = root.findViewById(R.id.shimmer_view_magazine_layout)
        contentImageBackground = root.findViewById(R.id.content_picture)
        contentFavouriteView = root.findViewById(R.id.content_favourite)
        playButton = root.findViewById(R.id.content_button_play)
        trailerButton = root.findViewById(R.id.content_button_trailer)
        magazineTitleView = root.findViewById(R.id.content_title)
        magazineRecyclerView = root.findViewById(R.id.magazine_recyclerview)
        setupAdapter()
        return root
    }

    /**
     * The adapter outlives each view because it is built in onAttach. Clearing it detaches the
     * destroyed RecyclerView from the adapter before the next view is created.
     */
    override fun onDestroyView() {
        magazineRecyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * Removes the back callback and clears the activity-wide remove mode flag, so remove mode does
     * not stay enabled after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        onBackPressedCallback.isEnabled = false
        onBackPressedCallback.remove()
        (getActivity() as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
            UiLiveDataHolder.RemoveModeParameters(false, null)
    }

    /**
     * The observers below use the view lifecycle and stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These observers update views, so they are bound to viewLifecycleOwner and re-registered
        // with each new view.
        observeUpdateRemoveLiveData()
        observeUpdateDownloadedContentLiveData()
    }

    /**
     * The page is reloaded on every start.
     */
    override fun onStart() {
        super.onStart()
        // Lets a generic play request go through again after the user comes back to this screen.
        isGenericPlayRequested = false
        // Get MagazineFragment arguments
        loadPage()
    }

    /**
     * Shows the shimmer whenever arguments exist. initLivedatas runs only when the host is an
     * AbstractActivity with a non-null download supervisor, and otherwise the shimmer stays until
     * onStop hides it.
     */
    private fun loadPage() {
        arguments?.let { safeArgs ->
            val magazineDestinationExtra = MagazineFragmentArgs.fromBundle(safeArgs).destinationExtra
            showShimmerView()
            (getActivity() as? AbstractActivity)?.ocsDownloadSupervisor?.let {
                magazineViewModel.initLivedatas(magazineDestinationExtra, contentUseCasesHolder, it) }
        }
    }

    /**
     * Pairs with the listener added in updateMagazineRelatedContents, so a stopped screen receives
     * no download callbacks and the next start can register a new listener.
     */
    override fun onStop() {
        super.onStop()
        hideShimmerView()
        magazineViewModel.getCreatedDownloadListener()?.let {
            (getActivity() as? AbstractActivity)?.removeDownloadListener(it)
        }
    }

    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    private fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    private fun loadContentImage(contentImageUrl: String) {
        imageLoaderHelper.loadImage(contentImageUrl, contentImageBackground)
    }

    /**
     * The play path is used when an episode has been watched or the trailer link is blank.
     * Otherwise the trailer button is shown and the play button is hidden. In that trailer case
     * nextEpisodeToPlay is never requested, so deeplink parameters are not handled.
     */
    private fun setupPlayOrTrailerButton(
        destinationExtra: Bundle,
        magazinePage: ContentPage.MagazinePage
    ) {
        val trailerLink = magazinePage.content.trailerDetailLink
        if (magazinePage.content.hasWatchedEpisode() || trailerLink.isBlank()) {
            observeNextEpisodeToPlay(destinationExtra, magazinePage)
            magazineViewModel.getNextEpisodeToPlay(magazinePage)
            trailerButton.visibility = View.GONE
        } else {
            playButton.visibility = View.GONE
            trailerButton.visibility = View.VISIBLE
            trailerButton.setOnClickListener {
                playTrailerContent(trailerLink, magazineViewModel)
            }
        }
    }

    private fun observeNextEpisodeToPlay(
        destinationExtra: Bundle,
        magazinePage: ContentPage.MagazinePage
    ) {
        val detailLink =
            destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
        // Clears earlier observers on this live data before adding a new one, so repeated page
        // loads do not stack callbacks that each redraw the button or repeat deeplink handling.
        magazineViewModel.nextEpisodeToPlayLiveData.removeObservers(this)
        magazineViewModel.nextEpisodeToPlayLiveData.observe(this) { episodeToPlay ->
            updateMainPlayButton(detailLink, episodeToPlay, magazinePage)
            if (episodeToPlay != null) {
                manageDeeplinkParams(destinationExtra, episodeToPlay)
            }
        }
    }

    /**
     * A null episode hides the play button. A non-null episode shows and redraws the button and
     * binds the click to play that episode.
     */
    private fun updateMainPlayButton(
        detailLink: String,
        episodeToPlay: Episode?,
        magazinePage: ContentPage.MagazinePage
    ) {
        if (episodeToPlay != null) {
            playButton.drawButton(true)
            playButton.visibility = View.VISIBLE
            playButton.setOnClickListener {
                // Tracks the streaming action before playback starts, using the magazine id as the
                // last argument.
                magazineViewModel.trackContentActionEvent(episodeToPlay.episodeId, TrackingConstants.EventAction.PLAY_STREAMING.value, episodeToPlay.episodeId, "", magazinePage.content.magazineId)
                playMagazineContent(detailLink, episodeToPlay.episodeId, magazinePage.content, magazineViewModel)
            }
        } else {
            playButton.visibility = View.GONE
        }
    }

    /**
     * A long click on a row vibrates and turns on remove mode through the shared live data, which
     * reaches setUpRemoveMode through observeUpdateRemoveLiveData. The decoration adds spacing of
     * 32 between items, on a new RecyclerView each time.
     */
    private fun setupAdapter() {
        magazineRecyclerView.layoutManager = LinearLayoutManager(activity)
        magazineAdapter.itemLongClick = {
            vibratorHelper.vibrate()
            (magazineAdapter.activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
                UiLiveDataHolder.RemoveModeParameters(true, null)
        }
        magazineRecyclerView.adapter = magazineAdapter
        magazineRecyclerView.addItemDecoration(SpaceItemDecorationVerticalLinearLayout(32))
    }

    /**
     * While remove mode is on, nested scrolling is turned off, phones collapse the app bar, and
     * the favourite checkbox is hidden. Turning remove mode off restores each of these. The
     * adapter gets the parameters, or null, and redraws every row.
     */
    private fun setUpRemoveMode(removeModeP: UiLiveDataHolder.RemoveModeParameters) {
        if (removeModeP.isEnabled) {
            ViewCompat.setNestedScrollingEnabled(magazineRecyclerView, false)
            if (platforms == Platforms.ANDROID_PHONE) {
                appBarLayout = root.findViewById(R.id.app_bar_layout)
                appBarLayout.setExpanded(false, true)
            }
            magazineAdapter.updateRemoveMode(removeModeP)
            magazineAdapter.notifyDataSetChanged()
            contentFavouriteView.visibility = View.GONE
        } else {
            ViewCompat.setNestedScrollingEnabled(magazineRecyclerView, true)
            if (platforms == Platforms.ANDROID_PHONE) {
                appBarLayout = root!!.findViewById(R.id.app_bar_layout)
                appBarLayout.setExpanded(true, true)
            }
            magazineAdapter.updateRemoveMode(null)
            magazineAdapter.notifyDataSetChanged()
            contentFavouriteView.visibility = View.VISIBLE
        }
    }

    /**
     * Only the enabling case attaches the exit and select-all listeners to the remove bar. When
     * disabling, callers already hid the bar, and setUpRemoveMode restores the rest of the screen.
     */
    private fun observeUpdateRemoveLiveData() {
        (getActivity() as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.observe(viewLifecycleOwner) { removeModeP ->
            if (removeModeP.isEnabled) {
                removeModeView.enableRemoveMode(onExitRemoveModeClickListener)
                removeModeView.addCheckAllListener(onSelectAllCheckBoxChangeListener)
            }
            setUpRemoveMode(removeModeP)
        }
    }

    /**
     * Sets the remove bar's count to the size of the activity-wide downloaded content list each
     * time that list changes.
     */
    private fun observeUpdateDownloadedContentLiveData() {
        (getActivity() as AbstractScreenActivity).uiLiveDataHolder.downloadedContentLiveData.observe(viewLifecycleOwner) { selectedSeriesDownloadedContent ->
            removeModeView.setDownloadedItemsCount(selectedSeriesDownloadedContent.size)
        }
    }
}
