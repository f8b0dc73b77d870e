/*
 * Shows a list of contents supplied by a view model, with a loading shimmer, optional filter and
 * sort spinners, a collapsible header and an empty-state message, and reports screen views and
 * thumbnail clicks to tracking. LiveData observers are registered once in onCreate, while
 * onCreateView binds the views and chooses the first load from the fragment arguments. A child
 * home page syncs bookmarks. A first display shows cached contents for the argument URL. Later
 * view recreations restore the title and spinners from the current LiveData values. Picking a
 * spinner entry above position 0 fetches that entry's link, and any change to the adapter's data
 * scrolls the list back to the top.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationGridLayout
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationVerticalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.contentsList.SortOrFilterItem
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContentsListFragment : Fragment() {

    private val LOG_TAG = ContentsListFragment::class.java.name

    /**
     * Shared by the grid layout manager and the tablet spacing decoration, so the column count and
     * the spacing stay consistent.
     */
    private val NUMBER_OF_COLUMNS_OF_TABLET_GRID = 3

    /**
     * Resolved through Koin when the fragment instance is constructed, not when its view is
     * created.
     */
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    @VisibleForTesting
    internal val contentsListViewModel: ContentsListViewModel by viewModel()
    private val platforms: Platforms = get()
    @VisibleForTesting
    internal val contentsListAdapter = ContentsListAdapter(imageLoaderHelper, logger)

    private lateinit var shimmerView: View
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout
    @VisibleForTesting
    internal lateinit var contentsListTitle: FontTextView
    @VisibleForTesting
    internal lateinit var contentsListNoContentsView: FontTextView
    private lateinit var contentsCollapsibleHeader: AppBarLayout
    private lateinit var contentsListFilterSpinner: AppCompatSpinner
    private lateinit var contentsListSortSpinner: AppCompatSpinner
    private lateinit var contentsListRecyclerView: RecyclerView

    /**
     * Instance state, so it survives a view being destroyed and recreated but resets if the
     * fragment object itself is recreated; it makes cached contents load only on the first view.
     */
    private var firstDisplay: Boolean = true

    /**
     * Kept so onDestroyView can unregister it; each onCreateView registers a new one on the
     * long-lived adapter, and without removal they would pile up.
     */
    private var adapterDataObserver: RecyclerView.AdapterDataObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered against the fragment lifecycle, so each observer exists once per instance;
        // LiveData delivers only from STARTED onward, which comes after onCreateView has bound the
        // views these observers touch.
        observeErrorWithRetryBundle()
        observeFetchBookmarks()
        observeTitle()
        observeFilter()
        observeSort()
        observeContentsList()
    }

    private fun observeErrorWithRetryBundle() {
        // The error goes to the host only when it is an AbstractScreenActivity; with any other
        // host it is dropped.
        contentsListViewModel.errorWithRetryBundleLiveData.observe(this, Observer { errorWithRetry ->
            (activity as? AbstractScreenActivity)?.redirectToErrorFragment(errorWithRetry)
        })
    }

    private fun observeFetchBookmarks() {
        // The emitted value is ignored and only acts as a trigger; the fetch happens only when the
        // arguments mark a child home page, and it does nothing if there are no arguments.
        contentsListViewModel.fetchBookmarksLiveData.observe(this, Observer {
            arguments?.let { args ->
                if (ContentsListFragmentArgs.fromBundle(args).isChildHome) {
                    fetchChildHome()
                }
            }
        })
    }

    private fun observeTitle() {
        contentsListViewModel.titleLiveData.observe(this, Observer { title ->
            contentsListTitle.text = title

            // Matches the exact title text against PageName values. For example, "favoris" is
            // tracked as the favourites screen, while a section title such as "Films" falls to the
            // else branch and is tracked with the section pattern plus that title.
            when (title) {
                PageName.FAVORIS.value -> contentsListViewModel.trackMyOCSContentScreenView(TrackingConstants.PageName.MY_OCS_FAVOURITES.value)

                PageName.REPRENDRE.value -> contentsListViewModel.trackMyOCSContentScreenView(TrackingConstants.PageName.MY_OCS_RESUME.value)

                PageName.THEMATIQUE.value -> contentsListViewModel.trackContentScreenView(TrackingConstants.PageName.THEMATIC_NAME_PATTERN.value, title)

                else -> contentsListViewModel.trackContentScreenView(TrackingConstants.PageName.SECTION_NAME_PATTERN.value, title)
            }
        })
    }

    private fun observeFilter() {
        contentsListViewModel.filterLiveData.observe(this, Observer { filterLabels ->
            setupSortOrFilterSpinner(contentsListFilterSpinner, getString(R.string.filter_spinner_label), filterLabels)
        })
    }

    private fun observeSort() {
        contentsListViewModel.sortLiveData.observe(this, Observer { sortLabels ->
            setupSortOrFilterSpinner(contentsListSortSpinner, getString(R.string.sort_spinner_label), sortLabels)
        })
    }

    private fun observeContentsList() {
        contentsListViewModel.contentsListLiveData.observe(this, Observer { contentsListResult ->
            contentsListAdapter.setHighRightIconsHolder(contentsListResult.highRightIconsHolder)
            contentsListAdapter.setHighLeftIconsHolder(contentsListResult.highLeftIconsHolder)
            hideShimmerView()

            // An empty result only shows the empty-state view; the adapter and its selection
            // listener are left as they were.
            if (contentsListResult.contents.isEmpty()) {
                contentsListNoContentsView.visibility = View.VISIBLE
            } else {
                contentsListNoContentsView.visibility = View.GONE
                contentsListAdapter.submitList(contentsListResult.contents)

                // The listener is replaced on every non-empty result. The branch is chosen from
                // the title text at click time, not from the title when the list arrived.
                contentsListAdapter.setOnSelectionListener(object : ContentsListAdapter.ContentSelectionListener {
                    override fun onSelectContent(overviewContent: OverviewContent, contentPosition: Int) {

                        when (contentsListTitle.text.toString()) {

                            // Tracking positions are one-based: the third thumbnail has
                            // contentPosition 2 and is sent as "3".
                            PageName.FAVORIS.value -> contentsListViewModel.trackClickOnThumbnailEvent(
                                overviewContent.id,
                                TrackingConstants.PageName.MY_OCS_FAVOURITES.value,
                                TrackingConstants.Events.MY_OCS_FAVOURITES.value,
                                (contentPosition + 1).toString(),
                                TrackingConstants.EventCategory.MY_OCS_FAVOURITES.value,
                                TrackingConstants.EventAction.THUMBNAIL.value,
                                overviewContent.id)

                            PageName.REPRENDRE.value -> contentsListViewModel.trackClickOnThumbnailEvent(
                                overviewContent.id,
                                TrackingConstants.PageName.MY_OCS_RESUME.value,
                                TrackingConstants.Events.MY_OCS_RESUME.value,
                                (contentPosition + 1).toString(),
                                TrackingConstants.EventCategory.MY_OCS_RESUME.value,
                                TrackingConstants.EventAction.PLAY_STREAMING.value,
                                overviewContent.id)

                            // Thematic clicks format the page name with the content's title and
                            // send that title as the last value, where the other branches send the
                            // id.
                            PageName.THEMATIQUE.value -> contentsListViewModel.trackClickOnThumbnailEvent(
                                overviewContent.id,
                                String.format(TrackingConstants.PageName.THEMATIC_NAME_PATTERN.value, overviewContent.title),
                                TrackingConstants.Events.THEMATIC.value,
                                (contentPosition + 1).toString(),
                                TrackingConstants.EventCategory.THEMATIC.value,
                                TrackingConstants.EventAction.THUMBNAIL.value,
                                overviewContent.title)

                            else -> contentsListViewModel.trackClickOnThumbnailEvent(
                                overviewContent.id,
                                String.format(TrackingConstants.PageName.SECTION_NAME_PATTERN.value, overviewContent.title),
                                TrackingConstants.Events.RUBRIC.value,
                                (contentPosition + 1).toString(),
                                contentsListTitle.text.toString(),
                                TrackingConstants.EventAction.THUMBNAIL.value,
                                overviewContent.id)
                        }

                        // Navigation runs after the tracking call in every branch.
                        navigateToContent(overviewContent)
                    }
                })
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contents_list, container, false)

        shimmerView = view.findViewById(R.id.shimmer_view_contents_list)
        shimmerFrameLayoutView = view.findViewById(R.id.shimmer_view_contents_list_layout)

        contentsListTitle = view.findViewById(R.id.contents_list_title)
        contentsCollapsibleHeader = view.findViewById(R.id.contents_collapsible_header)
        contentsListFilterSpinner = view.findViewById(R.id.contents_list_filter_spinner)
        contentsListSortSpinner = view.findViewById(R.id.contents_list_sort_spinner)

        setupContentsListRecyclerView(view)

        // The branches are checked in order, so a child home page never shows cached contents and
        // never clears firstDisplay. With no arguments, nothing is loaded or restored here.
        arguments?.let { args ->
            ContentsListFragmentArgs.fromBundle(args).run {
                when {
                    isChildHome -> contentsListViewModel.syncBookmarks()

                    firstDisplay -> {
                        showCachedContents(url)
                        // Cleared after the cached request, so later recreated views take the
                        // restore branch instead of reloading.
                        firstDisplay = false
                    }

                    else -> {
                        // A freshly inflated view is empty, so the title and spinners are rebuilt
                        // from the last LiveData values. A missing title becomes "", and a missing
                        // list becomes empty, which hides that spinner.
                        contentsListTitle.text = contentsListViewModel.titleLiveData.value ?: ""
                        setupSortOrFilterSpinner(
                                contentsListFilterSpinner,
                                getString(R.string.filter_spinner_label),
                                contentsListViewModel.filterLiveData.value ?: emptyList())
                        setupSortOrFilterSpinner(
                                contentsListSortSpinner,
                                getString(R.string.sort_spinner_label),
                                contentsListViewModel.sortLiveData.value ?: emptyList())
                        hideShimmerView()
                        // The list itself is not reset here because the reused adapter still holds
                        // its items.
                        contentsCollapsibleHeader.apply { setExpanded(true, true) }
                    }
                }
            }
        }

        // Every kind of data change scrolls the list to the top, so a new filter or sort result
        // starts at its first item.
        adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                scrollToTop()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                scrollToTop()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                scrollToTop()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                scrollToTop()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                scrollToTop()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                scrollToTop()
            }
        }.also { contentsListAdapter.registerAdapterDataObserver(it) }

        return view
    }

    private fun scrollToTop() {
        contentsListRecyclerView.scrollToPosition(0)
        // The header is expanded together with the scroll so the title and spinners are visible
        // again at the top of the list.
        contentsCollapsibleHeader.apply {
            setExpanded(true, true)
        }
    }

    private fun fetchChildHome() {
        // The shimmer shows until a contents result arrives through the contents-list observer or
        // the fragment stops.
        showShimmerView()
        logger.d(LOG_TAG, "fetchChildHome")
        contentsListViewModel.fetchChildHome()
    }

    private fun showCachedContents(url: String) {
        showShimmerView()
        logger.d(LOG_TAG, "showCachedContents::$url")
        contentsListViewModel.showCachedContents(url)
    }

    private fun fetchContents(url: String) {
        showShimmerView()
        logger.d(LOG_TAG, "fetchContents::$url")
        contentsListViewModel.fetchContents(url)
    }

    private fun setupSortOrFilterSpinner(spinnerToSet: AppCompatSpinner, labelBeforeFirstItem: String,
                                         sortOrFilterItems: List<SortOrFilterItem>) {
        // An empty list hides the spinner and leaves its adapter and listener unchanged.
        if (sortOrFilterItems.isEmpty()) {
            spinnerToSet.visibility = View.GONE
        } else {
            spinnerToSet.visibility = View.VISIBLE

            // The adapter is created once per spinner and then updated in place on later calls.
            if (spinnerToSet.adapter == null) {
                spinnerToSet.adapter = SortOrFilterSpinnerAdapter(
                        context as Context,
                        labelBeforeFirstItem,
                        sortOrFilterItems.map { sortOrFilterItem -> sortOrFilterItem.label },
                        logger
                )
            } else {
                (spinnerToSet.adapter as SortOrFilterSpinnerAdapter)
                        .updateItems(sortOrFilterItems.map { sortOrFilterItem ->
                            sortOrFilterItem.label
                        })
            }

            // The selection resets to 0 without animation before the listener is attached. Because
            // the listener ignores position 0, this reset or an initial selection callback does
            // not start a fetch.
            spinnerToSet.setSelection(0, false)
            // A new listener is attached each time so positions index the latest items list.
            spinnerToSet.onItemSelectedListener = createSpinnerListener(sortOrFilterItems)
        }
    }

    private fun createSpinnerListener(items: List<SortOrFilterItem>): AdapterView.OnItemSelectedListener {
        return object: AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // The spinner position indexes items directly, so the adapter's entries are
                // assumed to line up with this list.
                logger.d(LOG_TAG, "onItemSelected::pos = $pos | label = ${items[pos].label} | key = ${items[pos].key}")
                if (pos > 0) fetchContents(items[pos].link)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // no op
            }
        }
    }

    private fun setupContentsListRecyclerView(root: View) {
        contentsListRecyclerView = root.findViewById(R.id.contents_list_recyclerview)
        contentsListNoContentsView = root.findViewById(R.id.contents_list_empty)

        setLayoutManager()
        // Old decorations are removed before a new one is added so the spacing is applied only
        // once.
        removeExistingItemDecoration()
        addItemDecoration()

        contentsListRecyclerView.adapter = contentsListAdapter
    }

    private fun setLayoutManager() {
        val layoutManager = when (platforms) {
            // A phone gets a single-column list; any other platform gets a three-column grid.
            Platforms.ANDROID_PHONE -> LinearLayoutManager(activity)
            else -> GridLayoutManager(activity, NUMBER_OF_COLUMNS_OF_TABLET_GRID)
        }

        contentsListRecyclerView.layoutManager = layoutManager
        // GridLayoutManager extends LinearLayoutManager, so the same orientation setter works for
        // both branches.
        layoutManager.orientation = RecyclerView.VERTICAL
    }

    private fun removeExistingItemDecoration() {
        run {
            // Removal runs from the last index down so the indices still to visit stay valid as
            // decorations are removed.
            var i = contentsListRecyclerView.itemDecorationCount - 1
            while (i >= 0) {
                val itemDecoration = contentsListRecyclerView.getItemDecorationAt(i)
                contentsListRecyclerView.removeItemDecoration(itemDecoration)
                --i
            }
        }
    }

    private fun addItemDecoration() {
        // Only tablets and phones get spacing; any other platform gets the grid with no
        // decoration.
        if (platforms == Platforms.ANDROID_TABLET) {
            contentsListRecyclerView.addItemDecoration(SpaceItemDecorationGridLayout(24, NUMBER_OF_COLUMNS_OF_TABLET_GRID))
        } else if (platforms == Platforms.ANDROID_PHONE) {
            contentsListRecyclerView.addItemDecoration(SpaceItemDecorationVerticalLinearLayout(32))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is unregistered because the adapter outlives the view; otherwise old
        // observers would keep scrolling whichever RecyclerView is current.
        adapterDataObserver?.let { contentsListAdapter.unregisterAdapterDataObserver(it) }
        adapterDataObserver = null
    }

    override fun onStop() {
        super.onStop()
        // This stops the shimmer animation while the fragment is not visible, even if a request is
        // still pending.
        hideShimmerView()
    }

    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    @VisibleForTesting
    internal fun hideShimmerView() {
        // The animation is stopped as well as the view hidden, so nothing keeps animating off
        // screen.
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    @VisibleForTesting
    internal fun navigateToContent(overviewContent: OverviewContent) {
        logger.d(LOG_TAG, "navigateToContent::${overviewContent.title}")
        (activity as? AbstractScreenActivity)?.redirectToDetailContent(overviewContent.detailLink)
    }

    /**
     * These values are compared with the displayed title text exactly, including case and accents,
     * so a title that differs in any way is treated as a section.
     */
    enum class PageName(val value: String) {
        THEMATIQUE("thématiques"),
        FAVORIS("favoris"),
        REPRENDRE("reprendre")
    }
}
