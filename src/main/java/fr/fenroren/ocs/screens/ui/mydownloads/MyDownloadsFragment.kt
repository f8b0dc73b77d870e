/*
 * Shows the user's downloaded contents in a RecyclerView, as a list on phones and a three-column
 * grid on every other platform, and lets the user play them or delete them in a remove mode.
 * Single items and series both arrive as DownloadHeaderResult lists from MyDownloadsViewModel
 * LiveData and go into DownloadHeaderAdapter, while download progress updates go into the ongoing
 * download cache shared through DownloadsParameterSingleton, which the adapter also holds. Remove
 * mode is driven by the activity-wide removeModeLiveData: buttons write to it, the observer reacts
 * only while this screen is at the top of the back stack, and back press leaves remove mode before
 * popping. tapPosition ties leaving for a series detail page on a phone to coming back: when it is
 * set, onStart skips reloading and postpones the enter transition until the tapped item view is
 * reported.
 */
package fr.fenroren.ocs.screens.ui.mydownloads

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.format.Formatter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition

import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationGridLayout
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationVerticalLinearLayout
import fr.fenroren.ocs.commons.app.ui.transitions.SlideExplode
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.RemoveModeView
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadHeaderAdapter
import fr.fenroren.ocs.screens.ui.mydownloads.singletons.DownloadsParameterSingleton

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Observers are registered in onCreate but touch views found in onCreateView, which is fine only
 * because LiveData delivers to a lifecycle owner once it is started, after the view exists.
 */
class MyDownloadsFragment : Fragment() {
    private val myDownloadsViewModel: MyDownloadsViewModel by viewModel()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val contentInfoTextBuilder: ContentInfoTextBuilder = get()
    private val logger: Logger = get()
    private val downloadsParameterSingleton: DownloadsParameterSingleton = get()
    private val contentUseCasesHolder: ContentUseCasesHolder = get()
    /**
     * Chooses the layout manager and item decorations, and is passed to the adapter and to the
     * remove mode view.
     */
    val platforms: Platforms = get()
    private val vibratorHelper: VibratorHelper = get()

    private lateinit var emptyRootView: View
    private lateinit var downloadsHeadersRecyclerView: RecyclerView
    private lateinit var removeModeButton: View
    private lateinit var removeModeView: RemoveModeView
    private lateinit var emptyViewButton: FontButton
    private lateinit var deleteDownloadsImageView: ImageView
    private lateinit var deleteDownloadsTitle: FontTextView

    private lateinit var downloadResumeTextView: FontTextView
    /**
     * Used both for the GridLayoutManager span count and for the grid spacing decoration, so the
     * two stay in step.
     */
    private val NUMBER_OF_COLUMNS_OF_TABLET_GRID = 3
    /**
     * Counts of items and bytes from the last list, recomputed only by setupLeftPanel;
     * setUpRemoveMode reuses them to restore the summary text when remove mode ends.
     */
    private var downloadSize = 0
    private var totalBytes = 0L
    // -1 when no item position has been tapped
    private var tapPosition = -1
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the adapter's check-all and uncheck-all calls receive it.
     */
    private val handler = Handler()

    /**
     * Enabled from construction but registered with this fragment as owner in onCreate, so it only
     * takes back presses while the fragment is started.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Leaving remove mode also resets the shared removeModeLiveData, so other observers of
            // it see remove mode as disabled.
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
     * Built at field initialization from the helpers declared above it, which Kotlin initializes
     * first; the action listener is declared further down and the activity is not yet attached, so
     * those are handed over in onAttach instead.
     */
    private val downloadHeaderAdapter = DownloadHeaderAdapter(
        DownloadHeaderAdapter.Mode.EXPAND,
        imageLoaderHelper,
        contentInfoTextBuilder,
        logger,
        vibratorHelper
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Needs the host activity, which is only available from onAttach, plus the view model's IO
        // and main coroutine scopes and the shared ongoing download cache.
        downloadHeaderAdapter.attachParameters(
            platforms,
            activity as AbstractScreenActivity,
            actionListener,
            myDownloadsViewModel.getIoCoroutineScope(),
            myDownloadsViewModel.getMainCoroutineScope(),
            downloadsParameterSingleton.ongoingDownloadCache
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once per fragment instance in onCreate rather than per view, so returning
        // from the detail page does not add duplicate observers.
        observeDestinationChange()
        observeDownloadsHeaders()
        observeDownloadsUpdates()
        observeLoading()
        observeDeletedDownloadIds()
        observeUpdateRemoveLiveData()
        observeMyDownloadsDetailPopupDismissLiveData()

        myDownloadsViewModel.trackMyOCSDownloadsScreenView()
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    private fun observeDestinationChange() {
        // Navigation targets chosen by the view model are forwarded to the activity, which
        // performs the navigation.
        myDownloadsViewModel.destinationLiveData.observe(this, Observer {
            (activity as AbstractScreenActivity).onDestinationObserved(it)
        })
    }

    private fun observeDownloadsHeaders() {
        // Each new list hides the activity loader, replaces the adapter content, refreshes the
        // remove mode item count and re-attaches the selection listener before updating the empty
        // view and, on tablets, the summary panel.
        myDownloadsViewModel.downloadsHeadersLiveData.observe(
            this,
            Observer<List<DownloadHeaderResult>> {
                (activity as? AbstractActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true
                downloadHeaderAdapter.submitList(it)

                removeModeView.setDownloadedItemsCount(downloadHeaderAdapter.getDownloadedContentList().size)

                // Both selection and deselection pass the size of the current selection, so the
                // remove mode view always shows the count after the change.
                downloadHeaderAdapter.setOnSelectionChangeListener(object :
                    OnSelectionChangeListener {
                    override fun onEpisodeSelected(episodeListToDelete: List<String>) {
                        removeModeView.updateRemoveModeView(
                            selectedCount = episodeListToDelete.size,
                            platforms = platforms
                        )
                    }

                    override fun onEpisodeDeselected(episodeListToDelete: List<String>) {
                        removeModeView.updateRemoveModeView(
                            selectedCount = episodeListToDelete.size,
                            platforms = platforms
                        )
                    }
                })

                // An empty list shows the empty view; otherwise it is hidden, since
                // onDownloadsDeleted may have shown it earlier.
                if (it.isEmpty()) {
                    emptyRootView.visibility = View.VISIBLE

                } else {
                    emptyRootView.visibility = View.GONE
                }
                if (isTablet()) {
                    setupLeftPanel(it)
                }
            })
    }

    private fun observeDownloadsUpdates() {
        myDownloadsViewModel.getDownloadsUpdatesLiveData().observe(this,
            Observer {
                // Progress updates are not sent to the adapter directly; they go to the shared
                // cache the adapter received in onAttach.
                downloadsParameterSingleton.ongoingDownloadCache.onDownloadUpdates(it)
            })
    }

    private fun observeLoading() {
        // Any emitted value shows the activity loader; the value itself is ignored.
        myDownloadsViewModel.loadingLiveData.observe(this) {
            (activity as? AbstractActivity)?.uiLiveDataHolder?.showLoadingLiveData?.value = true
        }
    }

    private fun observeDeletedDownloadIds() {
        myDownloadsViewModel.getDeletedIdsLiveData().observe(
            this,
            Observer<List<String>> {
                onDownloadsDeleted(it)
            })
    }

    private fun observeUpdateRemoveLiveData() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.observe(
            this,
            Observer {
                // removeModeLiveData is shared by the activity's screens, so changes are applied
                // here only when this screen's title is on top of the back stack; the exit and
                // select-all listeners are attached only when enabling, while setUpRemoveMode runs
                // in both cases.
                if ((activity as AbstractScreenActivity).getTopOfBackStack() == getString(R.string.title_my_downloads)) {
                    if (it.isEnabled) {
                        removeModeView.enableRemoveMode(onExitRemoveModeClickListener)
                        removeModeView.addCheckAllListener(onSelectAllCheckBoxChangeListener)
                    }
                    setUpRemoveMode(it)
                }

            })
    }

    private fun observeMyDownloadsDetailPopupDismissLiveData() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.myDownloadsDetailPopupDismissLiveData.observe(
            this,
            Observer {
                if (it) {
                    // A true value redraws every item so changes made in the detail popup show up
                    // in the list.
                    downloadHeaderAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_my_downloads,
        container,
        false
    ).apply {
        emptyRootView = findViewById(R.id.my_downloads_empty_view_root)
        // Stays hidden until a list arrives and proves empty, so it does not flash during loading.
        emptyRootView.visibility = View.GONE
        emptyViewButton = findViewById(R.id.my_downloads_empty_view_button)
        downloadsHeadersRecyclerView = findViewById(R.id.downloads_headers_recyclerview)
        downloadResumeTextView = findViewById(R.id.download_resume_view)
        removeModeButton = findViewById(R.id.remove_mode_button)
        removeModeView = findViewById(R.id.remove_mode_view)
        removeModeView.setOnDeleteButtonClickListener(onRemoveModeDeleteButtonClickListener)
        // The view starts outside remove mode whatever state the shared LiveData holds; the
        // observer enables it later if needed.
        removeModeView.disableRemoveMode()
        deleteDownloadsImageView = findViewById(R.id.image_delete_downloads)
        deleteDownloadsTitle = findViewById(R.id.title_delete_downloads)

        setupEmptyViewButton()
        setupRecyclerView()
    }


    override fun onStart() {
        super.onStart()
        // -1 means a fresh entry, so all data is reloaded; any other value means the user is
        // returning from the detail page, so the current list is kept, the enter transition is
        // postponed and the adapter is told which position was tapped.
        if (tapPosition == -1) {
            initScreen()
        } else {
            (activity as? AbstractActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true
            postponeEnterTransition()
            downloadHeaderAdapter.setTapPosition(tapPosition)
            downloadHeaderAdapter.notifyDataSetChanged()
        }
        (activity as? AbstractActivity)?.addDownloadListener(
            myDownloadsViewModel.createDownloadListener()
        )
    }

    /**
     * Shows the loader and clears the shared cache's updates, listeners and added/removed id
     * records before reloading, so state from a previous visit does not mix with the new data;
     * nothing is loaded when the activity has no download supervisor.
     */
    private fun initScreen() {
        (activity as? AbstractActivity)?.uiLiveDataHolder?.showLoadingLiveData?.value = true
        downloadsParameterSingleton.ongoingDownloadCache.clearOngoingDownloadUpdateList()
        downloadsParameterSingleton.ongoingDownloadCache.clearListeners()
        downloadsParameterSingleton.ongoingDownloadCache.clearAddedAndRemovedIdsCache()
        (activity as? AbstractActivity)?.ocsDownloadSupervisor?.let {
            myDownloadsViewModel.initLiveDatas(it)
        }
    }

    override fun onStop() {
        super.onStop()
        (activity as? AbstractActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true
        val createdDownloadListener = myDownloadsViewModel.getCreatedDownloadListener()
        if (createdDownloadListener != null) {
            (activity as? AbstractActivity)?.removeDownloadListener(createdDownloadListener)
        }
        downloadsParameterSingleton.ongoingDownloadCache.clearListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The back callback is disabled and removed, and remove mode is reset to disabled so the
        // activity's shared state does not stay enabled after this screen is gone.
        with(onBackPressedCallback) {
            isEnabled = false
            remove()
        }
        (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
            UiLiveDataHolder.RemoveModeParameters(false, null)
    }

    private fun setupEmptyViewButton() {
        emptyViewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? AbstractScreenActivity)?.redirectToReplayPage()
            }
        })
    }

    private fun setupRecyclerView() {
        downloadsHeadersRecyclerView.adapter = downloadHeaderAdapter
        // ANDROID_PHONE gets a vertical list and every other platform gets a grid; only
        // ANDROID_TABLET and ANDROID_PHONE receive spacing decorations, so any other platform gets
        // a grid with no spacing.
        downloadsHeadersRecyclerView.layoutManager = when (platforms) {
            Platforms.ANDROID_PHONE -> LinearLayoutManager(context)
            else -> GridLayoutManager(activity, NUMBER_OF_COLUMNS_OF_TABLET_GRID)
        }
        if (platforms == Platforms.ANDROID_TABLET) {
            downloadsHeadersRecyclerView.addItemDecoration(
                SpaceItemDecorationGridLayout(
                    56,
                    NUMBER_OF_COLUMNS_OF_TABLET_GRID
                )
            )
        }
        if (platforms == Platforms.ANDROID_PHONE) {
            downloadsHeadersRecyclerView.addItemDecoration(
                SpaceItemDecorationVerticalLinearLayout(
                    32
                )
            )
        }
    }

    /**
     * A single item counts once with its own bytes; a series counts each episode in its cache list
     * and adds each episode's bytes. For example a movie of 1,000,000 bytes plus a series of two
     * 500,000-byte episodes gives downloadSize 3 and totalBytes 2,000,000, which is then written
     * as a short human-readable size.
     */
    private fun setupLeftPanel(downloadHeaderResultsList: List<DownloadHeaderResult>) {
        downloadSize = 0
        totalBytes = 0L
        downloadHeaderResultsList.forEach {
            if (it is DownloadHeaderResult.UnitaryDownloadHeaderResult) {
                downloadSize += 1
                totalBytes += it.downloadHeader.bytes
            } else if (it is DownloadHeaderResult.SerializedDownloadHeaderResult) {
                // The episode list is read from the series cache with the shared ongoing download
                // cache, so it includes that cache's view of ongoing changes.
                downloadSize += it.serializedDownloadHeaderCache.getEpisodeDownloadContentsList(
                    downloadsParameterSingleton.ongoingDownloadCache
                ).size
                it.serializedDownloadHeaderCache.getEpisodeDownloadContentsList(
                    downloadsParameterSingleton.ongoingDownloadCache
                ).forEach {
                    totalBytes += it.bytes
                }
            }
        }
        downloadResumeTextView.text = getString(
            R.string.download_resume_template,
            downloadSize,
            Formatter.formatShortFileSize(context, totalBytes)
        )
        // The button only writes to removeModeLiveData; the observer then switches the UI through
        // setUpRemoveMode.
        removeModeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
                    UiLiveDataHolder.RemoveModeParameters(
                        true,
                        null
                    )
            }
        })
    }

    /**
     * Enabling passes the parameters to the adapter, redraws it, hides the remove button and
     * switches icon and texts to remove mode. Disabling clears the adapter's mode and rebuilds the
     * summary from the stored downloadSize and totalBytes, which reflect the last list received on
     * a tablet.
     */
    private fun setUpRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters) {
        if (removeModeParameters.isEnabled) {
            downloadHeaderAdapter.updateRemoveMode(removeModeParameters)
            downloadHeaderAdapter.notifyDataSetChanged()
            removeModeButton.visibility = View.GONE
            deleteDownloadsImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_trash_disabled
                )
            )
            deleteDownloadsTitle.text = getString(R.string.download_title_remove_mode)
            downloadResumeTextView.text = getString(R.string.download_resume_remove_mode)
            // The adapter's downloaded content count is refreshed here because the count shown may
            // date from an earlier list.
            removeModeView.setDownloadedItemsCount(downloadHeaderAdapter.getDownloadedContentList().size)
        } else {
            downloadHeaderAdapter.updateRemoveMode(null)
            downloadHeaderAdapter.notifyDataSetChanged()
            removeModeButton.visibility = View.VISIBLE
            deleteDownloadsImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_empty_downloads
                )
            )
            deleteDownloadsTitle.text = getString(R.string.empty_downloads_title)
            downloadResumeTextView.text = getString(
                R.string.download_resume_template,
                downloadSize,
                Formatter.formatShortFileSize(context, totalBytes)
            )
        }
    }

    /**
     * The shared cache is updated first; then the ids of the current list are collected, using the
     * content id for single items and the series id for series. If every collected id was deleted,
     * the empty view is shown and the adapter is left as is; otherwise the adapter removes the
     * ids. For example with items [movie A, series S] and deleted [A], S remains and the adapter
     * is told to remove A.
     */
    private fun onDownloadsDeleted(removedDownloadIdsList: List<String>) {
        downloadsParameterSingleton.ongoingDownloadCache.onDownloadRemoved(
            removedDownloadIdsList
        )

        val contentsId = ArrayList<String>()
        downloadHeaderAdapter.getCurrentList().forEach {
            if (it is UnitaryDownloadHeaderResult) {
                contentsId.add(it.downloadHeader.initialDownloadUpdate.contentId)
            }
            if (it is SerializedDownloadHeaderResult) {
                contentsId.add(it.serializedDownloadHeaderCache.downloadHeader.seriesId)
            }
        }
        // Episode ids deleted from a series do not match the series id, so a series entry keeps
        // the list non-empty here.
        contentsId.removeAll(removedDownloadIdsList)
        if (contentsId.isEmpty()) {
            emptyRootView.visibility = View.VISIBLE
        } else {
            downloadHeaderAdapter.onDownloadRemoved(removedDownloadIdsList)
        }
    }

    /**
     * Does nothing when no item is selected. Otherwise the view model records the ids, each id is
     * set on deleteDownloadLiveData one at a time, the list is updated locally and remove mode is
     * exited through the same listener as the exit button.
     */
    private val onRemoveModeDeleteButtonClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            with(downloadHeaderAdapter.getSelectedEpisodesIdsToDelete()) {
                if (isNotEmpty()) {
                    myDownloadsViewModel.setRemovedDownloadIdsFromRemoveMode(this)
                    forEach {
                        (activity as AbstractScreenActivity).uiLiveDataHolder.deleteDownloadLiveData.value =
                            it

                    }
                    onDownloadsDeleted(this)
                    onExitRemoveModeClickListener.onClick(v)
                }
            }
        }
    }

    private val actionListener = object : DownloadHeaderAdapter.ActionListener {
        override fun onExpandButtonClick(
            position: Int,
            itemView: View,
            serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader,
            ongoingDownloadCache: OngoingDownloadCache
        ) {
            // Stored in the singleton where the detail screen can read it; tablets open the detail
            // as a dialog, other devices navigate to a detail page with an exit transition.
            downloadsParameterSingleton.serializedDownloadHeader = serializedDownloadHeader
            if (isTablet()) {
                (activity as? AbstractScreenActivity)?.redirectToMyDownloadsDetailPageDialog()
            } else {
                // Makes the next onStart take the returning branch instead of reloading.
                tapPosition = position
                val epicenter = Rect()
                itemView.getGlobalVisibleRect(epicenter)
                // Converts 8 dp to pixels for the current display; at a density of 2.0 this gives
                // 16.
                val distance =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ).toInt()
                // The transition's epicenter is the tapped item's visible rectangle on screen, and
                // propagation is cleared.
                exitTransition = SlideExplode(distance).apply {
                    setEpicenterCallback(object : Transition.EpicenterCallback() {
                        override fun onGetEpicenter(transition: Transition) = epicenter
                    })
                    propagation = null
                }

                (activity as? AbstractScreenActivity)?.redirectToMyDownloadsDetailPage()
            }

        }

        override fun onLoadTappedPositionView(itemView: View) {
            // Waits for the parent's pre-draw so the item view is laid out before its on-screen
            // rectangle is read.
            val sceneRoot = view?.parent as? ViewGroup
            sceneRoot?.doOnPreDraw {
                val epicenter = Rect()
                itemView.getGlobalVisibleRect(epicenter)
                // A fragment that has no exit transition, for example one that was recreated, gets
                // a default SlideExplode of 500 ms so the epicenter can still be set.
                if (exitTransition == null) {
                    exitTransition = SlideExplode().apply {
                        duration = 500L
                    }
                }
                (exitTransition as Transition).setEpicenterCallback(object :
                    Transition.EpicenterCallback() {
                    override fun onGetEpicenter(transition: Transition) = epicenter
                })
                // Starts the enter transition postponed in onStart, then resets the tap position
                // in both the adapter and the fragment so the next onStart reloads normally.
                startPostponedEnterTransition()
                downloadHeaderAdapter.setTapPosition(-1)
                tapPosition = -1
                removeModeView.setDownloadedItemsCount(downloadHeaderAdapter.getDownloadedContentList().size)

            }
        }

        override fun onPlay(offlinePlaylist: List<OcsPlayerContent>) {
            // The first content's id is tracked, or "undefined" when the playlist is empty.
            myDownloadsViewModel.trackDownloadEvent(offlinePlaylist.getOrNull(0)?.contentId ?: "undefined")
            myDownloadsViewModel.playContentsListStartLocally(
                offlinePlaylist,
                contentUseCasesHolder.playContentUseCase
            )
        }
    }

    /**
     * Writing false to removeModeLiveData makes the observer restore the normal layout when this
     * screen is on top; the remove mode view is then hidden and all checks cleared through the
     * handler.
     */
    private val onExitRemoveModeClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
                UiLiveDataHolder.RemoveModeParameters(
                    false,
                    null
                )
            removeModeView.disableRemoveMode()
            downloadHeaderAdapter.unCheckAllDownloads(handler)
        }
    }

    private val onSelectAllCheckBoxChangeListener =
        object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The select-all box checks or unchecks every item, and the remove mode view is
                // updated with the same state.
                if (isChecked) downloadHeaderAdapter.checkAllDownloads(handler) else
                    unCheckAllDownloads()
                removeModeView.updateSelectAllView(isChecked, platforms)
            }

        }

    private fun unCheckAllDownloads() {
        // Unchecking goes through the same handler as checking, so both are posted to one looper.
        downloadHeaderAdapter.unCheckAllDownloads(handler)
        downloadHeaderAdapter.getDownloadedContentList()
    }

}
