/*
 * Shows the downloads of one series or single content in two lists: a header list that always
 * holds a single header item, and a content list of its episodes. On tablets the screen is a
 * full-screen translucent dialog with a summary of episode count and total size. On start it reads
 * the selected header from DownloadsParameterSingleton and asks the view model to load it, and the
 * view model's LiveData outputs, observed from onCreate, feed both adapters and the shared
 * ongoing-download cache. Remove mode is switched through the host activity's uiLiveDataHolder,
 * while selection, select-all and delete run through RemoveModeView and the content adapter.
 * Observers are bound to the fragment lifecycle, so they only deliver once it is started, after
 * onCreateView has assigned the lateinit views they use.
 */
package fr.fenroren.ocs.screens.ui.mydownloads

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.RemoveModeParameters
import fr.fenroren.ocs.commons.app.ui.buttons.SerializedDownloadHeaderLeftButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.SerializedDownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.RemoveModeView
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadContentAdapter
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadHeaderAdapter
import fr.fenroren.ocs.screens.ui.mydownloads.singletons.DownloadsParameterSingleton
import kotlin.collections.getOrNull
import kotlin.collections.listOf
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.text.replace

class MyDownloadsDetailFragment : DialogFragment() {

    /**
     * Built lazily without synchronisation, since it is only reached from lifecycle callbacks on
     * the main thread; the first access is in onAttach.
     */
    internal val myDownloadsDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MyDownloadsDetailViewModel>()
    }
    /**
     * These dependencies are resolved from Koin when the fragment is constructed, so they exist
     * before onAttach builds the adapters' parameters.
     */
    private val imageLoaderHelper =
        getKoin().get<ImageLoaderHelper>()
    private val contentInfoTextBuilder =
        getKoin().get<ContentInfoTextBuilder>()
    private val logger = getKoin().get<Logger>()
    private val downloadsParameterSingleton =
        getKoin().get<DownloadsParameterSingleton>()
    internal val contentUseCasesHolder =
        getKoin().get<ContentUseCasesHolder>()
    internal val platforms = getKoin().get<Platforms>()
    private val vibratorHelper = getKoin().get<VibratorHelper>()
    /**
     * Created on the thread that constructs the fragment and passed to the content adapter's
     * check-all and uncheck-all calls.
     */
    private val handler: Handler = Handler()

    /**
     * OnBackPressedCallback used to handle back navigation.
     *
     * When the remove mode is active, a back press exits the remove mode instead of
     * popping the back stack.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (removeModeView.isRemoveModeEnabled) {
                removeModeView.disableRemoveMode()
                (activity as AbstractScreenActivity).uiLiveDataHolder.removeModeLiveData.value =
                    RemoveModeParameters(false, null)
            } else
                findNavController().popBackStack()
        }
    }
    /**
     * False until the first onStart that finds a cached header; later starts reload through the
     * download supervisor instead of showing the cached header again.
     */
    private var isInit = false
    /**
     * Built in CLOSE mode from the helpers above; platform, host activity, listeners, coroutine
     * scopes and the shared cache are only supplied in onAttach.
     */
    internal val downloadHeaderAdapter = DownloadHeaderAdapter(
        DownloadHeaderAdapter.Mode.CLOSE,
        imageLoaderHelper,
        contentInfoTextBuilder,
        logger,
        vibratorHelper
    )
    internal val downloadContentAdapter =
        DownloadContentAdapter(contentInfoTextBuilder, logger, vibratorHelper)

    /**
     * An empty selection does nothing. Otherwise the view model is told first, then each episode
     * id is published to the activity on its own, then the lists are updated here, and last remove
     * mode is left.
     */
    private val onRemoveModeDeleteButtonClickListener = View.OnClickListener { v: View ->
        val selectedEpisodesIdsToDelete =
            downloadContentAdapter.getSelectedEpisodesIdsToDelete()
        if (selectedEpisodesIdsToDelete.isNotEmpty()) {
            myDownloadsDetailViewModel.setRemovedDownloadIdsFromRemoveMode(
                selectedEpisodesIdsToDelete
            )
            selectedEpisodesIdsToDelete.forEach { episodeId ->
                (activity as AbstractScreenActivity).uiLiveDataHolder.deleteDownloadLiveData.value =
                    episodeId
            }
            // This may redirect to the downloads page when no episodes remain, before the exit
            // listener runs.
            onDownloadsDeleted(selectedEpisodesIdsToDelete)
            onExitRemoveModeClickListener.onClick(v)
        }
    }
    /**
     * Receives actions from the single header row; its expand button acts as a back press, so with
     * remove mode on it leaves remove mode rather than closing the screen.
     */
    private val headerActionListener = object :
        DownloadHeaderAdapter.ActionListener {
        override fun onExpandButtonClick(
            position: Int,
            itemView: View,
            serializedDownloadHeader: SerializedDownloadHeader,
            ongoingDownloadCache: OngoingDownloadCache
        ) {
            activity?.onBackPressed()
        }

        override fun onLoadTappedPositionView(itemView: View) {
            //Do nothing
        }

        // An empty playlist is tracked with the id "undefined"; the playlist is still passed on to
        // playback as given.
        override fun onPlay(offlinePlaylist: List<OcsPlayerContent>) {
            myDownloadsDetailViewModel.trackDownloadEvent(
                offlinePlaylist.getOrNull(0)?.contentId ?: "undefined",
                EventAction.PLAY_DOWNLOAD.value
            )
            myDownloadsDetailViewModel.playContentsListStartLocally(
                offlinePlaylist,
                contentUseCasesHolder.playContentUseCase
            )
        }
    }

    private val contentActionListener = object : DownloadContentAdapter.ActionListener {
        // Tracks the thumbnail tap, then opens the content page with every "selectid=" renamed, so
        // "…?selectid=42" becomes "…?ignore_selectid=42".
        override fun onRedirectToPage(detailLink: String, contentId: String?) {
            myDownloadsDetailViewModel.trackDownloadEvent(
                contentId ?: "undefined",
                EventAction.THUMBNAIL.value
            )
            (activity as? AbstractScreenActivity)?.redirectToDetailContent(
                detailLink.replace("selectid=", "ignore_selectid=")
            )
        }

        override fun onPlay(offlinePlaylist: List<OcsPlayerContent>) {
            myDownloadsDetailViewModel.trackDownloadEvent(
                offlinePlaylist.getOrNull(0)?.contentId ?: "undefined",
                EventAction.PLAY_DOWNLOAD.value
            )
            myDownloadsDetailViewModel.playContentsListStartLocally(
                offlinePlaylist,
                contentUseCasesHolder.playContentUseCase
            )
        }

        // Shows the loader and asks the activity to queue the next episode. The loader is hidden
        // again by the addedDownloadLiveData observer once the view model reports the addition.
        override fun onDownloadEpisode(
            contentCategory: ContentCategory,
            nextEpisode: OcsPlayerContent,
            offlinePlaylist: List<OcsPlayerContent>
        ) {
            (activity as? AbstractScreenActivity)?.uiLiveDataHolder?.showLoadingLiveData?.value =
                true
            (activity as? AbstractScreenActivity)?.downloadNextEpisode(
                contentCategory, nextEpisode, offlinePlaylist, object : StartDownloadListener {
                    override fun onDownloadAdded() {
                        // Only serialized content carries a series id; any other content passes an
                        // empty series id. Nothing is reported when the host has no download
                        // supervisor.
                        val serializedNextEpisode = nextEpisode as? SerializedOcsPlayerContent
                        (activity as? AbstractActivity)?.ocsDownloadSupervisor?.let { ocsDownloadSupervisor ->
                            myDownloadsDetailViewModel.onDownloadAdded(
                                serializedNextEpisode?.seriesOcsId ?: "",
                                nextEpisode.contentId ?: "",
                                ocsDownloadSupervisor
                            )
                        }
                    }
                })
        }

    }

    /**
     * Publishing disabled parameters makes the removeModeLiveData observer reset both adapters and
     * the titles; the view itself is hidden here and all checks are cleared.
     */
    private val onExitRemoveModeClickListener = View.OnClickListener { _ ->
        (activity as AbstractScreenActivity).uiLiveDataHolder.run {
            removeModeLiveData.value = RemoveModeParameters(false, null)
        }
        removeModeView.disableRemoveMode()
        downloadContentAdapter.unCheckAllDownloads(handler)
    }

    /**
     * Checks or unchecks every episode, then redraws the select-all control to match.
     */
    private val onSelectAllCheckBoxChangeListener =
        CompoundButton.OnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                downloadContentAdapter.checkAllDownloads(handler)
            } else {
                downloadContentAdapter.unCheckAllDownloads(handler)
            }
            removeModeView.updateSelectAllView(isChecked, platforms)
        }

    /**
     * Ignored outside remove mode; a null value is treated like unchecked.
     */
    private fun observeHeaderCheckboxState() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.run {
            downloadedHeaderCheckboxLiveData.observe(this@MyDownloadsDetailFragment) { selectAllChecked ->
                if (removeModeView.isRemoveModeEnabled) {
                    if (selectAllChecked == true) {
                        downloadContentAdapter.checkAllDownloads(handler)
                    } else {
                        downloadContentAdapter.unCheckAllDownloads(handler)
                    }
                }
            }
        }
    }

    /**
     * Only acts in remove mode on the Android tablet platform, where the header's left button
     * shows the selection state.
     */
    private fun observeContentCheckboxState() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.run {
            downloadedContentCheckboxLiveData.observe(this@MyDownloadsDetailFragment) { contentChecked ->
                if (removeModeView.isRemoveModeEnabled && platforms == Platforms.ANDROID_TABLET) {
                    if (contentChecked == true) {
                        updateHeaderLeftButtonState(true)
                    } else {
                        updateHeaderLeftButtonState(false)
                    }
                }
            }
        }
    }

    /**
     * Position 0 is the only header, since the header adapter always gets a one-item list. If that
     * row is not laid out, the lookup yields null and nothing is redrawn.
     */
    private fun updateHeaderLeftButtonState(state: Boolean) {
        downloadsHeadersRecyclerView.findViewHolderForAdapterPosition(0)
            ?.itemView?.findViewById<SerializedDownloadHeaderLeftButton>(R.id.header_left_button)
            ?.drawForRemoveMode(
                downloadContentAdapter.getEpisodesCount(),
                state,
                onSelectAllCheckBoxChangeListener
            )
    }

    private lateinit var rootView: View
    private lateinit var downloadsHeadersRecyclerView: RecyclerView
    private lateinit var downloadsContentsRecyclerView: RecyclerView
    private var downloadSize: Int = 0
    private var totalBytes: Long = 0
    private lateinit var downloadResumeTextView: FontTextView
    private lateinit var deleteDownloadsTitle: FontTextView
    internal lateinit var removeModeView: RemoveModeView

    /**
     * The host must be an AbstractScreenActivity, as the casts here throw otherwise. Both adapters
     * get their listeners and the shared ongoing-download cache before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myDownloadsDetailViewModel.let {
            downloadHeaderAdapter.attachParameters(
                platforms,
                activity as AbstractScreenActivity,
                headerActionListener,
                it.getIoCoroutineScope(),
                it.getMainCoroutineScope(),
                downloadsParameterSingleton.ongoingDownloadCache
            )
        }
        downloadContentAdapter.attachParameters(
            activity as AbstractScreenActivity,
            contentActionListener,
            downloadsParameterSingleton.ongoingDownloadCache
        )
    }

    /**
     * Every observer is registered once per fragment instance, before the view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeDestinationChange()
        observeDownloadHeaderResult()
        observeDownloadContentResultWrapper()
        observeDownloadsUpdates()
        observeDeletedDownloadIds()
        observeAddedDownload()
        observeLoading()
        observeUpdateRemoveLiveData()
        observeHeaderCheckboxState()
        observeContentCheckboxState()
        // Tied to this fragment's lifecycle, so the callback only intercepts back presses while
        // the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Enabling shows the view and hooks the exit and select-all listeners. In both cases
     * setUpRemoveMode refreshes the adapters and titles, while hiding the view on disable is left
     * to the callers.
     */
    private fun observeUpdateRemoveLiveData() {
        (activity as AbstractScreenActivity).uiLiveDataHolder.run {
            removeModeLiveData.observe(this@MyDownloadsDetailFragment) { downloadRemoveItemParameters ->
                if (downloadRemoveItemParameters.isEnabled) {
                    removeModeView.enableRemoveMode(onExitRemoveModeClickListener)
                    removeModeView.addCheckAllListener(onSelectAllCheckBoxChangeListener)
                }
                this@MyDownloadsDetailFragment.setUpRemoveMode(downloadRemoveItemParameters)
            }
        }
    }

    /**
     * Navigation requests from the view model are handed to the host activity.
     */
    private fun observeDestinationChange() {
        myDownloadsDetailViewModel.destinationLiveData.observe(this) {
            (activity as AbstractScreenActivity).onDestinationObserved(it)
        }
    }

    /**
     * Each header emission hides the loader and replaces the header list with that single item. On
     * tablets it also recomputes the summary panel.
     */
    private fun observeDownloadHeaderResult() {
        myDownloadsDetailViewModel.downloadsHeaderResultLiveData.observe(this) {
            (activity as? AbstractScreenActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true
            downloadHeaderAdapter.submitList(listOf(it))
            downloadHeaderAdapter.getDownloadedContentList()
            // Selection changes in the header update the remove-mode counter with the number of
            // selected episodes.
            downloadHeaderAdapter.setOnSelectionChangeListener(object :
                OnSelectionChangeListener {
                override fun onEpisodeSelected(episodeListToDelete: List<String>) {
                    removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
                }

                override fun onEpisodeDeselected(episodeListToDelete: List<String>) {
                    removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
                }
            })
            if (isTablet()) {
                setupLeftPanel(it)
            }
        }
    }

    /**
     * Each content emission hides the loader and installs the header cache before submitting the
     * new list. The remove-mode item count is then read back from the adapter.
     */
    private fun observeDownloadContentResultWrapper() {
        myDownloadsDetailViewModel.downloadsContentResultWrapperLiveData.observe(this) { wrapper ->
            (activity as? AbstractScreenActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true

            downloadContentAdapter.setSerializedDownloadHeaderCache(wrapper.serializedDownloadHeaderCache)
            downloadContentAdapter.submitList(wrapper.downloadContentResultsList)
            removeModeView.setDownloadedItemsCount(downloadContentAdapter.getEpisodesCount())
            downloadContentAdapter.setOnSelectionChangeListener(
                object : OnSelectionChangeListener {
                    override fun onEpisodeSelected(episodeListToDelete: List<String>) {
                        removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
                    }

                    override fun onEpisodeDeselected(episodeListToDelete: List<String>) {
                        removeModeView.updateRemoveModeView(episodeListToDelete.size, platforms)
                    }
                }
            )
        }
    }

    /**
     * Progress updates go to the shared cache that both adapters were given in onAttach.
     */
    private fun observeDownloadsUpdates() {
        myDownloadsDetailViewModel.downloadsUpdatesLiveData.observe(this) {
            downloadsParameterSingleton.ongoingDownloadCache.onDownloadUpdates(it)
        }
    }

    /**
     * Deletions reported by the view model take the same path as deletions made in remove mode.
     */
    private fun observeDeletedDownloadIds() {
        myDownloadsDetailViewModel.deletedIdsLiveData.observe(this) { onDownloadsDeleted(it) }
    }

    /**
     * The episode count is read before the adapters change. For example, 4 episodes plus 2 new
     * results give a remove-mode count of 6.
     */
    private fun observeAddedDownload() {
        myDownloadsDetailViewModel.addedDownloadLiveData.observe(this) { addedDownload ->
            (activity as? AbstractScreenActivity)?.uiLiveDataHolder?.hideLoadingLiveData?.value = true
            val episodesCount = downloadContentAdapter.getEpisodesCount()
            // The shared cache is updated before the adapters, so both lists can see the new
            // download.
            downloadsParameterSingleton.ongoingDownloadCache.run {
                onDownloadAdded(addedDownload.seriesId, addedDownload.episodeDownloadContent)
            }
            downloadContentAdapter.onDownloadAdded(addedDownload.newDownloadContentResultsList)
            downloadHeaderAdapter.onDownloadAdded(addedDownload.seriesId)
            removeModeView.setDownloadedItemsCount(episodesCount + addedDownload.newDownloadContentResultsList.size)
        }
    }

    /**
     * The activity's loader is driven through two separate LiveData values: true on
     * showLoadingLiveData shows it, true on hideLoadingLiveData hides it.
     */
    private fun observeLoading() {
        myDownloadsDetailViewModel.loadingLiveData.observe(this) { isLoading ->
            val uiLiveDataHolder = (activity as? AbstractScreenActivity)?.uiLiveDataHolder
            if (isLoading) uiLiveDataHolder?.showLoadingLiveData?.value = true
            else uiLiveDataHolder?.hideLoadingLiveData?.value = true
        }
    }

    /**
     * Binds every lateinit view used by the observers. Remove mode starts hidden with its delete
     * listener in place, and both lists are set up.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_downloads_detail, container, false).apply {
            this@MyDownloadsDetailFragment.rootView = findViewById(R.id.download_detail_root_view)
            downloadsHeadersRecyclerView =
                findViewById(R.id.downloads_headers_recyclerview)
            downloadsContentsRecyclerView =
                findViewById(R.id.downloads_contents_recyclerview)
            downloadResumeTextView = findViewById(R.id.download_resume_view)
            deleteDownloadsTitle = findViewById(R.id.title_delete_downloads)
            removeModeView = findViewById(R.id.remove_mode_view)
            removeModeView.setOnDeleteButtonClickListener(onRemoveModeDeleteButtonClickListener)
            removeModeView.disableRemoveMode()
            setupRecyclerView()
        }
    }

    /**
     * On tablets the dialog is resized on every start. Nothing is loaded when no header is cached,
     * and a reload also needs a host AbstractActivity with a download supervisor.
     */
    override fun onStart() {
        super.onStart()
        if (isTablet())
            setupDialog()

        downloadsParameterSingleton.serializedDownloadHeader?.let { serializedDownloadHeader ->
            if (!isInit) {
                isInit = true
                myDownloadsDetailViewModel.showCachedDownloadHeader(
                    serializedDownloadHeader,
                    downloadsParameterSingleton.ongoingDownloadCache
                )
            } else
                ((activity as? AbstractActivity)?.ocsDownloadSupervisor)?.let {
                    myDownloadsDetailViewModel.initLiveData(
                        serializedDownloadHeader.seriesId,
                        it,
                        downloadsParameterSingleton.ongoingDownloadCache
                    )
                }
        }
        (activity as? AbstractActivity)?.addDownloadListener(
            myDownloadsDetailViewModel.createDownloadListener()
        )
    }

    /**
     * Undoes onStart: the listener the view model created is detached, and the shared cache drops
     * its listeners.
     */
    override fun onStop() {
        super.onStop()
        myDownloadsDetailViewModel.getCreatedDownloadListener()?.let {
            (activity as? AbstractActivity)?.removeDownloadListener(it)
        }
        downloadsParameterSingleton.ongoingDownloadCache.clearListeners()

    }

    /**
     * On tablets the activity is told through uiLiveDataHolder that the detail popup was
     * dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (isTablet()) {
            (activity as? AbstractActivity)?.uiLiveDataHolder?.myDownloadsDetailPopupDismissLiveData?.value =
                true
            super.onDismiss(dialog)
        }
    }

    private fun setupRecyclerView() {
        downloadsHeadersRecyclerView.adapter = downloadHeaderAdapter
        downloadsHeadersRecyclerView.layoutManager = LinearLayoutManager(context)

        downloadsContentsRecyclerView.adapter = downloadContentAdapter
        downloadsContentsRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Makes the dialog fill the screen over a translucent black background, and a tap on the root
     * view dismisses it.
     */
    private fun setupDialog() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(requireContext(), R.color.black_transparent_30)
            )
        )
        rootView.setOnClickListener { dismiss() }
    }

    /**
     * The count and byte total are kept in fields so setUpRemoveMode can restore the summary text
     * when remove mode ends.
     */
    private fun setupLeftPanel(downloadHeaderResult: MyDownloadsViewModel.DownloadHeaderResult) {
        downloadSize = 0
        totalBytes = 0
        when (downloadHeaderResult) {
            is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> {
                downloadSize++
                totalBytes += downloadHeaderResult.downloadHeader.bytes
            }

            is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> {
                // Each episode adds 1 to the count and its bytes to the total. For example, 3
                // episodes of 100 MB each add 3 and 300 MB, while a unitary header adds 1 and its
                // own bytes. The totals are reset at the start of every emission.
                downloadSize += downloadHeaderResult
                    .serializedDownloadHeaderCache
                    .getEpisodeDownloadContentsList(
                        downloadsParameterSingleton.ongoingDownloadCache
                    ).size
                // The episode list is fetched from the cache a second time to sum the bytes.
                for (downloadContent in downloadHeaderResult
                    .serializedDownloadHeaderCache
                    .getEpisodeDownloadContentsList(
                        downloadsParameterSingleton.ongoingDownloadCache
                    )
                )
                    totalBytes += downloadContent.bytes
            }
        }
        // Formatter.formatShortFileSize renders the byte total in short, locale-aware units, for
        // example 3 and a total near 300 MB for three 100 MB episodes.
        downloadResumeTextView.text =
            getString(
                R.string.download_resume_template,
                downloadSize,
                Formatter.formatShortFileSize(context, totalBytes)
            )
    }

    /**
     * Both adapters receive the parameters, or null when disabled, and are fully redrawn. The
     * title and summary switch between their remove-mode texts and the normal count-and-size
     * summary.
     */
    private fun setUpRemoveMode(removeModeParameters: RemoveModeParameters) {
        if (removeModeParameters.isEnabled) {
            downloadContentAdapter.updateRemoveMode(removeModeParameters)
            // A full redraw is needed because every row's checkbox visibility depends on the mode.
            downloadContentAdapter.notifyDataSetChanged()
            downloadHeaderAdapter.updateRemoveMode(removeModeParameters)
            downloadHeaderAdapter.notifyDataSetChanged()
            deleteDownloadsTitle.text = getString(R.string.download_title_remove_mode)
            downloadResumeTextView.text = getString(R.string.download_resume_remove_mode)
        } else {
            downloadContentAdapter.updateRemoveMode(null)
            downloadContentAdapter.notifyDataSetChanged()
            downloadHeaderAdapter.updateRemoveMode(null)
            downloadHeaderAdapter.notifyDataSetChanged()
            deleteDownloadsTitle.text = getString(R.string.empty_downloads_title)
            downloadResumeTextView.text =
                getString(
                    R.string.download_resume_template,
                    downloadSize,
                    Formatter.formatShortFileSize(context, totalBytes)
                )
        }
    }

    /**
     * The shared cache is updated first, then the remaining episode ids are computed from the
     * adapter's current list. For example, episodes [a, b, c] with [b] removed leave [a, c], so
     * both adapters drop b and the count goes from 3 to 2. Removing all three, or any list with no
     * episode items, redirects to the downloads page.
     */
    private fun onDownloadsDeleted(removedDownloadIdsList: List<String>) {
        downloadsParameterSingleton.ongoingDownloadCache.onDownloadRemoved(removedDownloadIdsList)
        val currentListIds = ArrayList<String>()
        for (downloadContentResult in this.downloadContentAdapter.currentList)
            // Only episode items are counted; other kinds of content in the list are not added to
            // the remaining ids.
            if (downloadContentResult.downloadContent is DownloadContent.EpisodeDownloadContent)
                currentListIds.add(
                    downloadContentResult.downloadContent.episodeId
                )

        // Removing ids that are not listed leaves the remaining list unchanged.
        currentListIds.removeAll(removedDownloadIdsList)
        if (currentListIds.isEmpty()) {
            (activity as? AbstractScreenActivity)?.redirectToMyDownloadsPage(false)
        } else {
            // The count is read before the adapter removes the items.
            val episodesCount = downloadContentAdapter.getEpisodesCount()
            downloadContentAdapter.onDownloadRemoved(removedDownloadIdsList)
            downloadHeaderAdapter.onDownloadRemoved(removedDownloadIdsList)
            downloadHeaderAdapter.notifyDataSetChanged()
            removeModeView.setDownloadedItemsCount(episodesCount - removedDownloadIdsList.size)
        }
    }

    /**
     * The back callback is disabled and detached from the dispatcher explicitly when the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onBackPressedCallback.let {
            it.isEnabled = false
            it.remove()
        }
    }
}
