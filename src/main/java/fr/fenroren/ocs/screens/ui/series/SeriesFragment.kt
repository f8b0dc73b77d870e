/*
 * Shows a series detail screen with a header image, title, favourite toggle, play or trailer
 * button, season tabs, an episode list and a remove mode for deleting downloaded episodes.
 * onCreate registers observers on the view model's LiveData, and onStart calls loadPage, which
 * shows the shimmer and asks the view model to load from the navigation arguments. When
 * seriesPageLiveData emits, the shimmer is hidden and updateSeriesRelatedContents fills the
 * adapter, tabs and buttons; selecting a tab then drives updateSeasonRelatedContents. Remove mode
 * state is shared through the activity's uiLiveDataHolder.removeModeLiveData: long press, back,
 * delete and exit write to it, and observeUpdateRemoveLiveData applies it to the views. The
 * adapter is built in onAttach because setupAdapter in onCreateView already needs it.
 */
package fr.fenroren.ocs.screens.ui.series

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.RemoveModeParameters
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
import fr.fenroren.ocs.core.models.contents.ContentPage.SeriesPage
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
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailFragment
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.RemoveModeView
import fr.fenroren.ocs.screens.ui.SerializedPageAdapterListener
import fr.fenroren.ocs.screens.ui.series.SeriesViewModel.FetchSeriesPageResult
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Series Fragment.
 *
 * Displays the series content.
 */
class SeriesFragment : AbstractContentDetailFragment() {

    /**
     * Used as the tag when logging a failed lookup of the standalone pitch view.
     */
    private val LOG_TAG : String = SeriesFragment::class.java.name
    /**
     * These dependencies are resolved from Koin when the fragment is constructed, before onAttach,
     * so they are ready for every lifecycle callback.
     */
    private val logger : Logger = getKoin().get()
    private val imageLoaderHelper : ImageLoaderHelper = getKoin().get()
    private val contentInfoTextBuilder: ContentInfoTextBuilder = getKoin().get()
    /**
     * Chooses the phone or tablet behaviour used throughout: pitch as list header, vibration, item
     * spacing, and toolbar or overlay in remove mode.
     */
    private val platforms: Platforms = getKoin().get()
    internal val vibratorHelper: VibratorHelper = getKoin().get()

    /**
     * Created lazily by Koin on first access and scoped to this fragment, so observers registered
     * in onCreate keep the same instance.
     */
    private val seriesViewModel: SeriesViewModel by viewModel()

    private lateinit var contentImageBackground: ImageView
    /**
     * Set from the destination extra on each page result and read later by manageDeeplinkParams,
     * which runs after the assignment in the same emission.
     */
    private lateinit var contentDetailLink: String
    private lateinit var playButton: PlayButton
    private lateinit var trailerButton: TrailerButton
    private lateinit var seriesTitleView: FontTextView
    private lateinit var contentFavouriteView: AppCompatCheckBox
    private lateinit var seasonSelectorTabLayout: TabLayout
    private lateinit var seasonTextView: FontTextView
    private lateinit var seasonToolbar: Toolbar
    private lateinit var seasonTitleRemoveView: FontTextView
    private lateinit var seriesRecyclerView: RecyclerView
    private lateinit var seriesAdapter : SeriesAdapter
    /**
     * Reassigned on every page emission; the adapter listener callbacks read
     * seriesPage.content.seriesId, so they rely on at least one page having arrived.
     */
    private lateinit var seriesPage : ContentPage.SeriesPage
    private lateinit var seasonHighLeftIconView: ImageView
    private lateinit var shimmerView: View
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout
    private lateinit var removeModeView: RemoveModeView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var root : View
    /**
     * Filled by csaIconsLiveData; showPopupDetailContent reads it, so that LiveData must have
     * emitted before an episode popup is opened.
     */
    private lateinit var csaIconsHolder: CsaIconsHolder
    /**
     * Stays null until highLeftIconsLiveData emits; while null, setupHighLeftIcon hides the icon.
     */
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    /**
     * Kept so setupSeasonSelector can detach the previous listener before attaching a new one;
     * without this, each page emission would add another listener and repeat tracking and season
     * updates.
     */
    private var seasonSelectorOnTabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Only looked up when the pitch is not shown as a list header, so it stays null on phones.
     */
    internal var standAlonePitchTextView: FontTextView? = null
    /**
     * seasonPosition is the tab index last selected; lastSeasonPosition is the index last applied,
     * used to preselect the tab on rebuild and to pick the image and deep-linked episode.
     */
    private var seasonPosition : Int = 0
    private var lastSeasonPosition : Int = 0
    /**
     * Makes sure the download click observer is registered once, even though seriesPageLiveData
     * may emit several times.
     */
    private var isDownloadClickEventObserved : Boolean = false
    /**
     * Deep link parameters are acted on once per fragment instance, so a reload does not autoplay
     * or open the episode again.
     */
    private var isDeeplinkParamsManaged : Boolean = false
    /**
     * Holds the label built on tab selection, for example "Saison 3", shown as the title in phone
     * remove mode.
     */
    private var seasonTextValue = ""
    /**
     * Blocks repeated generic play requests until onStart clears it.
     */
    private var isGenericPlayRequested = false
    /**
     * True only on phones; set in onAttach and restored to the adapter when remove mode ends.
     */
    private var shouldDisplayPitchAsHeader : Boolean = true


    //region Fragment life cycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AbstractScreenActivity, otherwise this cast throws.
        val screenActivity = activity as AbstractScreenActivity
        // Built here, not in onCreateView, so the adapter and its listeners outlive view
        // recreation and are ready when setupAdapter attaches them.
        seriesAdapter = SeriesAdapter(screenActivity, contentInfoTextBuilder, imageLoaderHelper, logger)
        shouldDisplayPitchAsHeader = (platforms == Platforms.ANDROID_PHONE)
        // Bridges adapter events to activity navigation and view model tracking.
        seriesAdapter.attachAdapterListener(object : SerializedPageAdapterListener {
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

            // Navigates first, then tracks a thumbnail action, using the content id both as the id
            // and as the label.
            override fun navigateToContent(contentDetailLink: String, contentId: String, sectionTitle: String) {
                (activity as? AbstractScreenActivity)?.redirectToDetailContent(contentDetailLink)
                seriesViewModel.trackContentActionEvent(
                    contentId,
                    TrackingConstants.EventAction.THUMBNAIL.value,
                    contentId,
                    sectionTitle
                )
            }

            // Reads seriesPage, so this callback relies on a page having been loaded; tracking
            // uses the series id with the same list name as label and section.
            override fun navigateToHboSection(additionalContentSet: AdditionalContentSet) {
                (activity as? AbstractScreenActivity)?.redirectToHboPage(additionalContentSet.link)
                seriesViewModel.trackContentActionEvent(
                    seriesPage.content.seriesId,
                    TrackingConstants.EventAction.RUBRIC.value,
                    TrackingConstants.ListNames.HBO.value,
                    TrackingConstants.ListNames.HBO.value
                )
            }

            override fun playSeriesContent(
                detailLink: String,
                episodeId: String,
                seriesContent: SeriesContent?
            ) {
                // With a null seriesContent nothing happens: no tracking and no playback.
                seriesContent?.let {
                    seriesViewModel.trackContentActionEvent(
                        episodeId,
                        TrackingConstants.EventAction.PLAY_STREAMING.value,
                        episodeId,
                        "",
                        it.seriesId
                    )
                    // The qualified receiver calls the fragment's own playSeriesContent rather
                    // than this listener method of the same name, which would recurse.
                    this@SeriesFragment.playSeriesContent(detailLink, episodeId, it, seriesViewModel)
                }
            }

            override fun playMagazineContent(
                detailLink: String,
                episodeId: String,
                magazineContent: MagazineContent?
            ) {
                // dummy method
            }

            override fun playGenericContent(contentDetailLink: String, contentId: String) {
                // Two quick taps produce one request; the flag is cleared only by onStart.
                if(!isGenericPlayRequested) {
                    seriesViewModel.trackContentActionEvent(
                        contentId,
                        TrackingConstants.EventAction.THUMBNAIL.value,
                        contentId,
                        ""
                    )

                    // Set before the request, so a re-entrant click during the call is ignored
                    // too.
                    isGenericPlayRequested = true
                    (activity as? AbstractScreenActivity)?.requestGenericPlayContent(
                        contentDetailLink,
                        contentId
                    )
                }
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
                // Builds the popup with the current csaIconsHolder and shows it at once; tracking
                // follows the show.
                createDetailContentPopup(
                    episode,
                    csaIconsHolder,
                    onPlayClickListener,
                    serializedPageAdapterListener,
                    initialDownloadUpdate,
                    contentCategory,
                    episodesOcsPlayerContents,
                    onDismissListener,
                    downloadUpdateObservable
                ).show()

                // Tracks a screen view for the series and episode, then a thumbnail action on the
                // series.
                seriesViewModel.trackContentPageScreenView(seriesPage.content.seriesId, episode.episodeId)
                seriesViewModel.trackContentActionEvent(
                    seriesPage.content.seriesId,
                    TrackingConstants.EventAction.THUMBNAIL.value,
                    seriesPage.content.seriesId,
                    ""
                )
            }
        })

        seriesAdapter.setOnSelectionChangeListener(object : OnSelectionChangeListener {
            // Both selection callbacks pass only the size of the list, so three selected episodes
            // show a count of 3.
            override fun onEpisodeSelected(episodeListToDelete : List<String>) {
                removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
            }

            override fun onEpisodeDeselected(episodeListToDelete : List<String>) {
                removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as owner, so they run once per fragment instance and
        // survive view recreation without duplicates.
        observeShowNewFavouritePopup(seriesViewModel)
        observeDestinationChange(seriesViewModel)
        observeErrorWithRetryBundle()
        observeFetchSignage()
        observeFetchSeriesPage()
        observeHighLeftIconsLiveData()
        observeDownloadUpdates()
        observeCompletedEpisodeDownloadContent()

        // Bound to the fragment lifecycle, so the callback is active only while the fragment is
        // started.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Enabled from construction, so it takes every back press while the fragment is active, not
     * only those in remove mode.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // In remove mode the first back press only leaves that mode and publishes the disabled
            // state; a second press pops the screen.
            if (removeModeView.isRemoveModeEnabled) {
                removeModeView.disableRemoveMode()
                (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value = RemoveModeParameters(false, null)
            } else {
                // Outside remove mode, back simply pops this destination.
                findNavController().popBackStack()
            }
        }
    }

    private fun observeErrorWithRetryBundle() {
        // Each error bundle is passed to the activity to show its error screen.
        seriesViewModel.errorWithRetryBundleLiveData.observe(this, Observer { bundle ->
            (activity as? AbstractScreenActivity)?.redirectToErrorFragment(bundle)
        })
    }

    private fun observeFetchSignage() {
        // Only stored; it is read when an episode popup is built.
        seriesViewModel.csaIconsLiveData.observe(this, Observer { holder ->
            csaIconsHolder = holder
        })
    }

    private fun observeFetchSeriesPage() {
        // LiveData with the fragment as owner delivers only once the fragment is started, which is
        // after onCreateView has set the views used here.
        seriesViewModel.seriesPageLiveData.observe(this, Observer {
            hideShimmerView()
            updateSeriesRelatedContents(it)

            // Registers once and captures this first result, so the episode set checked on
            // download clicks comes from the first page emission.
            if(!isDownloadClickEventObserved) {
                isDownloadClickEventObserved = true
                observeDownloadClickEvent(it)
            }

            // Runs after updateSeriesRelatedContents so seriesPage and contentDetailLink are
            // already set.
            manageDeeplinkParams(it.destinationExtra)
        })
    }

    private fun observeDownloadClickEvent(fetchSeriesPageResult: FetchSeriesPageResult) {
        val activity: AbstractScreenActivity = activity as AbstractScreenActivity
        // The episode id set is rebuilt from every season on each click event.
        activity.uiLiveDataHolder.trackDownloadClickEventLiveData.observe(this, Observer { episodeId ->
            val episodeIdList: MutableSet<String> = mutableSetOf()
            fetchSeriesPageResult.seriesPage.content.seasonsList.forEach { season ->
                season.episodesList.forEach { episode ->
                    episodeIdList.add(episode.episodeId)
                }
            }

            // Only ids of episodes belonging to this series are tracked; clicks for other content
            // are ignored.
            if(episodeIdList.contains(episodeId)) {
                seriesViewModel.trackContentActionEvent(
                    episodeId!!,
                    TrackingConstants.EventAction.DOWNLOADS_DETAILS.value,
                    episodeId,
                    "",
                    seriesPage.content.seriesId
                )
            }
        })
    }

    private fun observeHighLeftIconsLiveData() {
        seriesViewModel.highLeftIconsLiveData.observe(this, Observer {
            // Only stored; it is used the next time a season is applied.
            highLeftIconsHolder = it
        })
    }

    private fun observeDownloadUpdates() {
        seriesViewModel.downloadUpdatesLiveData.observe(this, Observer {
            // New download states go straight to the adapter.
            seriesAdapter.updateDownloads(it)
        })
    }

    private fun observeCompletedEpisodeDownloadContent() {
        seriesViewModel.completedEpisodeDownloadContentLiveData.observe(this, Observer {
            // A finished episode download is handed to the adapter to refresh its row.
            seriesAdapter.updateEpisodeDownloadContent(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        // The view lookups below fill the lateinit fields that page and season updates write to.
        root = inflater.inflate(R.layout.fragment_series, container, false)
        removeModeView = root.findViewById(R.id.remove_mode_view)
        removeModeView.setOnDeleteButtonClickListener(onRemoveModeDeleteButtonClickListener)
        seasonTextView = root.findViewById(R.id.season_selector_tablayout_label)
        shimmerView = root.findViewById(R.id.shimmer_view_series)
        shimmerFrameLayoutView = root.findViewById(R.id.shimmer_view_series_layout)
        contentImageBackground = root.findViewById(R.id.content_picture)
        seasonHighLeftIconView = root.findViewById(R.id.content_high_left_icon)
        playButton = root.findViewById(R.id.content_button_play)
        trailerButton = root.findViewById(R.id.content_button_trailer)
        seriesTitleView = root.findViewById(R.id.content_title)
        contentFavouriteView = root.findViewById(R.id.content_favourite)
        // The standalone pitch view is looked up only when the pitch is not a list header; any
        // lookup exception is logged and the field stays null.
        if (!shouldDisplayPitchAsHeader) {
            try {
                standAlonePitchTextView = root.findViewById(R.id.series_standalone_pitch)
            } catch (e : Exception) {
                logger.e(LOG_TAG, e.message ?: "", e)
            }
        }
        seasonSelectorTabLayout = root.findViewById(R.id.season_selector_tablayout)
        seriesRecyclerView = root.findViewById(R.id.series_recyclerview)
        // Needs seriesRecyclerView to be found first, since it sets its layout manager, adapter
        // and decoration.
        setupAdapter()
        // The progression bar is always hidden on this screen.
        root.findViewById<View>(R.id.content_progression).visibility = View.GONE
        // These observe with viewLifecycleOwner, so they are dropped with the view and added again
        // on each onCreateView without stacking.
        observeUpdateRemoveLiveData()
        observeUpdateDownloadedContentLiveData()

        return root
    }

    override fun onStart() {
        super.onStart()
        // Cleared so returning to the screen allows a generic play request again.
        isGenericPlayRequested = false
        // Runs on every start, so the page is requested again each time the fragment becomes
        // visible.
        loadPage()
    }

    private fun loadPage() {
        // Without arguments nothing is loaded and the shimmer is not shown.
        this.arguments?.let {
            val seriesFragmentArgs = SeriesFragmentArgs.fromBundle(it)
            val destinationExtra = seriesFragmentArgs.destinationExtra
            // Shown before loading; it is hidden by the page observer or by onStop, so it stays on
            // if no download supervisor is available and no load starts.
            showShimmerView()
            (activity as? AbstractActivity)?.ocsDownloadSupervisor?.let { ocsDownloadSupervisor ->
                seriesViewModel.initLivedatas(
                    destinationExtra,
                    contentUseCasesHolder,
                    ocsDownloadSupervisor
                )
            }

        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the shimmer, then removes the download listener that the view model created during
        // the page update, the pair of the addDownloadListener call made there.
        hideShimmerView()

        seriesViewModel.getCreatedDownloadListener()?.let { downloadListener ->
            (activity as? AbstractActivity)?.removeDownloadListener(downloadListener)
        }
    }

    override fun onDestroyView() {
        // Detaches the adapter, which lives as long as the fragment, from the RecyclerView whose
        // view is being destroyed.
        seriesRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disables and unregisters the back callback, then resets shared remove mode so observers
        // of the holder do not keep an enabled state.
        onBackPressedCallback.isEnabled = false
        onBackPressedCallback.remove()
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
            RemoveModeParameters(false, null)
    }

    private fun showShimmerView() {
        // Starts the animation and makes the placeholder visible; hideShimmerView is the reverse.
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    private fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    //endregion

    //region Update series data

    private fun updateSeriesRelatedContents(fetchSeriesPageResult: FetchSeriesPageResult) {
        // Missing keys give an empty link and an empty season number.
        contentDetailLink = fetchSeriesPageResult.destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
        // Parsed below; a missing or non-numeric value becomes -1, which leaves tab selection to
        // lastSeasonPosition.
        var seasonNumber: String = fetchSeriesPageResult.destinationExtra.getString(Destination.HomePageDestination.EXTRA_SEASON_NUMBER, "")
        seriesAdapter.setDetailLink(contentDetailLink)
        // The header is passed even when null; initial download states are pushed only if its
        // episode list has entries.
        seriesAdapter.setSerializedDownloadHeader(fetchSeriesPageResult.serializedDownloadHeader)

        fetchSeriesPageResult.serializedDownloadHeader?.let { serializedDownloadHeader ->
            serializedDownloadHeader.episodes?.map { it.initialDownloadUpdate }?.let { downloadUpdateList ->
                if(downloadUpdateList.isNotEmpty()) {
                    seriesAdapter.updateDownloads(downloadUpdateList)
                }
            }
        }

        // Stored before the season selector is built, since tab selection reads it through the
        // listener.
        seriesPage = fetchSeriesPageResult.seriesPage
        seriesAdapter.setSeriesPage(seriesPage, shouldDisplayPitchAsHeader)
        seriesAdapter.setSeriesOcsPlayerContents(fetchSeriesPageResult.seriesOcsPlayerContents)
        // A season number extra of "2" becomes 2 and selects the tab at index 1.
        setupSeasonSelector(fetchSeriesPageResult.seriesPage, seasonNumber.toIntOrNull() ?: -1)
        // Read after the adapter has the page, so the count matches its downloaded episodes.
        removeModeView.setDownloadedItemsCount(seriesAdapter.downloadedEpisodeList.size)
        seriesTitleView.text = fetchSeriesPageResult.seriesPage.content.title
        setupFavouriteCheckbox(seriesViewModel, contentFavouriteView, fetchSeriesPageResult.seriesPage.content.seriesId, fetchSeriesPageResult.seriesPage.content.title, fetchSeriesPageResult.seriesPage.content.isBookmarkable, fetchSeriesPageResult.seriesPage.content.favourite)
        // Decides between play and trailer using the fresh page.
        setupPlayOrTrailerButton(contentDetailLink, fetchSeriesPageResult.seriesPage)
        (activity as? AbstractActivity)?.ocsDownloadSupervisor?.let { ocsDownloadSupervisor ->
            (activity as? AbstractActivity)?.addDownloadListener(seriesViewModel.createDownloadListener(ocsDownloadSupervisor, fetchSeriesPageResult.seriesPage))
        }
        // Uses lastSeasonPosition, so the image matches the season applied before this reload.
        loadContentImage(fetchSeriesPageResult.seriesPage, lastSeasonPosition)

        // Tracks the screen view with a null first argument and the series id.
        seriesViewModel.trackContentPageScreenView(null, seriesPage.content.seriesId)
    }

    private fun manageDeeplinkParams(destinationExtra: Bundle) {
        if(!isDeeplinkParamsManaged) {
            isDeeplinkParamsManaged = true

            val isAutoPlay = destinationExtra.getBoolean(Destination.HomePageDestination.EXTRA_AUTOPLAY, false)
            val episodeId = destinationExtra.getString(Destination.HomePageDestination.EXTRA_EPISODE_ID, "")
            // The deep-linked episode is searched only in the season at lastSeasonPosition.
            val episode = seriesPage.content.seasonsList[lastSeasonPosition].episodesList.firstOrNull() { episode ->
                episode.episodeId == episodeId
            }

            // Autoplay with an episode id plays directly, even if that episode is not in the
            // current season; without autoplay the episode is opened only if it was found there.
            if (isAutoPlay && episodeId.isNotEmpty()) {
                playSeriesContent(contentDetailLink, episodeId, seriesPage.content, seriesViewModel)
            } else if(episodeId.isNotEmpty() && episode!=null) {
                seriesAdapter.performEpisodeClick(episode)
            }
        }
    }

    private fun updateSeasonRelatedContents(seriesPage: SeriesPage, seasonPosition : Int) {
        // Records the applied season before refreshing, then reloads the whole list so every row
        // reflects the new season.
        lastSeasonPosition = seasonPosition
        seriesAdapter.updateSeasonPosition(seasonPosition)
        seriesAdapter.notifyDataSetChanged()
        // The downloaded count is read after the adapter switched season.
        removeModeView.setDownloadedItemsCount(seriesAdapter.downloadedEpisodeList.size)
        loadContentImage(seriesPage, seasonPosition)
        setupHighLeftIcon(seriesPage, seasonPosition)
        if(!shouldDisplayPitchAsHeader) {
            updateStandAlonePitch(seriesPage, seasonPosition)
        }
        // Returns the list to its top so the new season starts at its first row.
        seriesRecyclerView.scrollToPosition(0)
    }

    private fun updateStandAlonePitch(seriesPage: SeriesPage, seasonPosition: Int) {
        // A season index out of range or a null pitch gives an empty string, which hides the view.
        val pitch = seriesPage.content.seasonsList.getOrNull(seasonPosition)?.pitch ?: ""
        standAlonePitchTextView?.let {
            if (pitch.isNotEmpty()) {
                it.visibility = View.VISIBLE
                it.text = pitch
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun loadContentImage(seriesPage: SeriesPage, seasonPosition: Int) {
        // If the season is missing or has no image URL, the previous image stays.
        seriesPage.content.seasonsList.getOrNull(seasonPosition)?.imageUrl?.let {
            imageLoaderHelper.loadImage(it, contentImageBackground)
        }
    }

    private fun setupHighLeftIcon(seriesPage: SeriesPage, seasonPosition: Int) {
        // Uses the first entry of the season's icon list; -1 means no icon, also when the holder
        // has not arrived, and hides the view.
        val resourceId = highLeftIconsHolder?.let {
            val highLeftIcon = seriesPage.content.seasonsList.getOrNull(seasonPosition)?.highLeftIcon?.getOrNull(0) ?: ""
            it.getHighLeftIconResourceId(highLeftIcon)
        } ?: -1
        if (resourceId != -1) {
            seasonHighLeftIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), resourceId))
            seasonHighLeftIconView.visibility = View.VISIBLE
        } else {
            seasonHighLeftIconView.visibility = View.GONE
        }
    }

    private fun setupPlayOrTrailerButton(detailLink : String, seriesPage : SeriesPage) {
        val trailerLink = seriesPage.content.trailerDetailLink
        // If an episode was watched or there is no trailer link, the play button targets the next
        // episode; otherwise only the trailer button is shown.
        if (seriesPage.content.hasWatchedEpisode() || trailerLink.isBlank()) {
            // The observer is set before requesting the next episode so the result is shown when
            // it arrives.
            observeNextEpisodeToPlay(detailLink, seriesPage)
            seriesViewModel.getNextEpisodeToPlay(seriesPage)
            trailerButton.visibility = View.GONE
        }
        else {
            playButton.visibility = View.GONE
            trailerButton.visibility = View.VISIBLE
            trailerButton.setOnClickListener {
                playTrailerContent(trailerLink, seriesViewModel)
            }
        }
    }

    private fun observeNextEpisodeToPlay(detailLink : String, seriesPage : SeriesPage) {
        // Clears earlier observers so each page emission leaves one observer bound to the latest
        // link and page.
        seriesViewModel.nextEpisodeToPlayLiveData.removeObservers(this)
        seriesViewModel.nextEpisodeToPlayLiveData.observe(this, Observer {
            updateMainPlayButton(detailLink, it, seriesPage)
        })
    }

    private fun updateMainPlayButton(detailLink : String, episode : Episode?, seriesPage: SeriesPage) {
        // A null episode hides the play button.
        episode?.let {
            playButton.drawButton(true)
            playButton.visibility = View.VISIBLE
            // Tracks a streaming play on the episode with the series id, then starts playback.
            playButton.setOnClickListener {
                seriesViewModel.trackContentActionEvent(
                    episode.episodeId,
                    TrackingConstants.EventAction.PLAY_STREAMING.value,
                    episode.episodeId,
                    "",
                    seriesPage.content.seriesId
                )

                playSeriesContent(detailLink, episode.episodeId, seriesPage.content, seriesViewModel)
            }
        } ?: run {
            playButton.visibility = View.GONE
        }
    }

    private fun setupSeasonSelector(seriesPage : SeriesPage, seasonNumber : Int) {
        // Tabs and the old listener are removed before rebuilding so stale tabs and callbacks do
        // not remain.
        seasonSelectorTabLayout.removeAllTabs()
        seasonSelectorOnTabSelectedListener?.let {
            seasonSelectorTabLayout.removeOnTabSelectedListener(it)
        }

        val onTabSelect = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab text is the season number, so tab "3" gives "Saison 3".
                seasonTextValue = "${"Saison"} ${tab?.text}"
                // A null tab is treated as position 0.
                seasonPosition = tab?.position ?: 0
                // The tracking label uses the season number, for example "saison3" for season 3.
                val seasonNumber = seriesPage.content.seasonsList[seasonPosition].number

                seriesViewModel.trackContentActionEvent(
                    seriesPage.content.seriesId,
                    TrackingConstants.EventAction.SEASON_DETAILS.value,
                    "saison${seasonNumber}",
                    ""
                )

                // Applies the season after tracking: list, image, icon and pitch.
                updateSeasonRelatedContents(seriesPage, seasonPosition)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                //nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //nothing
            }

        }
        // Attached before the tabs are added, so adding the tab at lastSeasonPosition as selected
        // triggers onTabSelected and applies that season.
        seasonSelectorTabLayout.addOnTabSelectedListener(onTabSelect)
        seasonSelectorOnTabSelectedListener = onTabSelect

        for((i, season) in seriesPage.content.seasonsList.withIndex()) {
            // Tab text is the season number and only the tab at lastSeasonPosition is added as
            // selected.
            seasonSelectorTabLayout.addTab(seasonSelectorTabLayout.newTab().setText(season.number.toString()), (i == lastSeasonPosition))
        }

        // Only positive numbers force a tab; the number minus one is used as the tab index, so
        // season 1 maps to the first tab.
        if(seasonNumber>0) {
            seasonSelectorTabLayout.selectTab(seasonSelectorTabLayout.getTabAt(seasonNumber - 1))
        }
    }

    //endregion

    //region remove mode
    private fun setupAdapter() {
        // Vertical list, one row per item.
        seriesRecyclerView.layoutManager = LinearLayoutManager(activity as Context?)
        // Long press vibrates for 50 on phones and enters remove mode for the current season
        // unless it is already on.
        seriesAdapter.itemLongClick = {
            //long clic
            if(platforms == Platforms.ANDROID_PHONE) {
                vibratorHelper.vibrate(50)
            }
            if(!seriesAdapter.isRemoveModeEnabled) {
                (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value = RemoveModeParameters(true, seriesAdapter.getSeasonNumber())
            }
        }
        seriesRecyclerView.adapter = seriesAdapter
        // Row spacing is 32 on phones, 12 on tablets and none on other platforms.
        if(platforms == Platforms.ANDROID_PHONE) {
            seriesRecyclerView.addItemDecoration(SpaceItemDecorationVerticalLinearLayout(32))
        } else if(platforms == Platforms.ANDROID_TABLET) {
            seriesRecyclerView.addItemDecoration(SpaceItemDecorationVerticalLinearLayout(12))
        }
    }

    /**
     * Checks or clears every downloaded episode in the adapter, then updates the select all view
     * to match.
     */
    private val onSelectAllCheckBoxChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if(isChecked) {
                seriesAdapter.checkAllDownloads()
            } else {
                seriesAdapter.unCheckAllDownloads()
            }
            removeModeView.updateSelectAllView(isChecked, platforms)
        }
    }

    /**
     * With an empty selection nothing happens and remove mode stays on; otherwise each id is
     * posted to deleteDownloadLiveData, the adapter drops those ids, and remove mode is exited.
     */
    private val onRemoveModeDeleteButtonClickListener = View.OnClickListener { buttonView ->
        seriesAdapter.getSelectedEpisodesIdsToDelete().takeIf { it.isNotEmpty() }?.let { listToDelete ->
            listToDelete.forEach { episodeId ->
                (activity as AbstractScreenActivity).uiLiveDataHolder.deleteDownloadLiveData.value = episodeId
            }
            seriesAdapter.updateRemovedEpisodesIds(listToDelete)
            onExitRemoveModeClickListener.onClick(buttonView)
        }
    }

    /**
     * Publishes the disabled state, resets the remove mode view and clears all selections in the
     * adapter.
     */
    private val onExitRemoveModeClickListener = View.OnClickListener {
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value = RemoveModeParameters(false, null)
        removeModeView.disableRemoveMode()
        seriesAdapter.unCheckAllDownloads()
    }


    /**
     * Enabling stops nested scrolling, drops the pitch header, hides the favourite, disables play
     * and shows the toolbar title on phones or the tab overlay on tablets; disabling restores each
     * of these.
     */
    private fun setUpRemoveMode(removeModeParameters: RemoveModeParameters) {
        if(removeModeParameters.isEnabled) {
            ViewCompat.setNestedScrollingEnabled(seriesRecyclerView, false)
            seriesAdapter.updateShouldDisplayPitchAsHeader(false)
            seriesAdapter.updateRemoveMode(removeModeParameters)
            seriesAdapter.notifyDataSetChanged()
            contentFavouriteView.visibility = View.GONE
            playButton.isEnabled = false
            if(platforms == Platforms.ANDROID_PHONE){
                updateToolbar(true)
            } else{
                root.findViewById<RelativeLayout>(R.id.tablayout_overlay).visibility = View.VISIBLE
            }

        } else {
            ViewCompat.setNestedScrollingEnabled(seriesRecyclerView, true)
            // Restores the platform's pitch header choice rather than forcing true.
            seriesAdapter.updateShouldDisplayPitchAsHeader(shouldDisplayPitchAsHeader)
            seriesAdapter.updateRemoveMode(null)
            seriesAdapter.notifyDataSetChanged()
            contentFavouriteView.visibility = View.VISIBLE
            playButton.isEnabled = true
            if(platforms == Platforms.ANDROID_PHONE){
                updateToolbar(false)
            } else {
                root.findViewById<RelativeLayout>(R.id.tablayout_overlay).visibility = View.GONE
            }
        }
    }

    private fun updateToolbar(isEnabled: Boolean) {
        // The toolbar views are looked up on each call; these fields are assigned only here.
        appBarLayout = root.findViewById(R.id.app_bar_layout)
        seasonToolbar = root.findViewById(R.id.season_selector_toolbar)
        seasonTitleRemoveView = root.findViewById(R.id.saison_title)

        // In remove mode the season tabs toolbar is replaced by the stored season title.
        seasonToolbar.visibility = if(isEnabled) View.GONE else View.VISIBLE
        seasonTitleRemoveView.visibility = if(isEnabled) View.VISIBLE else View.GONE
        seasonTitleRemoveView.text = seasonTextValue
        // Collapses the app bar with animation when entering remove mode and expands it when
        // leaving.
        appBarLayout.setExpanded(!isEnabled, true)
    }

    /**
     * The exit and select all listeners are attached only when the state is enabled;
     * setUpRemoveMode then applies either state.
     */
    private fun observeUpdateRemoveLiveData() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.observe(viewLifecycleOwner, Observer { removeModeParameters ->
            if(removeModeParameters.isEnabled) {
                removeModeView.enableRemoveMode(onExitRemoveModeClickListener)
                removeModeView.addCheckAllListener(onSelectAllCheckBoxChangeListener)
            }
            setUpRemoveMode(removeModeParameters)
        })
    }

    private fun observeUpdateDownloadedContentLiveData() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.downloadedContentLiveData.observe(viewLifecycleOwner, Observer { contentList ->
            removeModeView.setDownloadedItemsCount(contentList.size)
        })
    }

    //endregion
}
