/*
 * A search screen that sends typed queries to a view model and shows the results in a list or a
 * grid. A chosen result is handed back to the calling screen as an activity result, and the screen
 * then closes. onCreate binds the views first, then wires the listeners and subscribes to the view
 * model's LiveData. The profile observer triggers its own fetch, and the profile's outcome decides
 * which search URL is used. The URL and the last query are kept in fields that later searches and
 * tracking read.
 */
package fr.fenroren.ocs.screens.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.models.ActivityResultEnums
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchActivity : AbstractActivity() {

    private lateinit var searchAdapter: SearchAdapter
    private lateinit var searchView: SearchView
    private lateinit var arrowBack: View
    private lateinit var emptyView: FontTextView
    private lateinit var searchListRecyclerView: RecyclerView
    private lateinit var customLoadingView: View

    private val searchViewModel: SearchViewModel by viewModel()
    private val imageLoaderHelper: ImageLoaderHelper by inject()
    private val platforms: Platforms by inject()

    private var currentProfile: Profile? = null
    /**
     * Set only by observeSearchUrl. A search issued before the view model publishes a URL uses the
     * initial value.
     */
    private var searchUrl: String = ""
    /**
     * The query last sent for search, reused as the prefix of the tracked search event. It must be
     * set before fetchSearchResult so that the event matches the results.
     */
    private var requestString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Views must be bound before listeners and observers run, because those touch the lateinit
        // fields.
        initViews()
        setUpListeners()
        observeCommonUiEvents()
        observeCurrentProfile()
        observeSearchUrl()
        observeSearchList()
        observeErrorMessage()
        searchViewModel.trackSearchScreenView()
    }

    private fun fetchCurrentProfile() {
        searchViewModel.getCurrentProfile()
    }

    /**
     * The observer is registered before the fetch so that the fetch's result reaches it. On
     * success the profile's isChild flag picks the URL. On error a non-child URL is used. Any
     * other Output state is ignored.
     */
    private fun observeCurrentProfile() {
        searchViewModel.selectedProfileLiveData.observe(this) {
            if (it is Output.Success) {
                currentProfile = (it).result
                searchViewModel.initSearchUrl((it.result.isChild))
            } else if (it is Output.Error) searchViewModel.initSearchUrl(false)
        }
        fetchCurrentProfile()
    }

    private fun observeSearchUrl() {
        searchViewModel.searchUrlLiveData.observe(this) { searchUrl = it.orEmpty() }
    }

    private fun fetchSearchResult(request: String) {
        showProgressBar()
        searchViewModel.fetchSearchList(searchUrl, request)
    }

    private fun observeErrorMessage() {
        // Whatever the message, an error replaces the list with the empty view.
        searchViewModel.errorMessageLiveData.observe(this) {
            emptyView.visibility = View.VISIBLE
            searchListRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Hides the loader, then shows either the empty view or the results. It tracks the query with
     * its count: for query "lupin" with 4 results the event is "lupin/4". A null or empty list
     * gives "lupin/0".
     */
    private fun observeSearchList() {
        searchViewModel.searchListLiveData.observe(this) { list ->
            hideProgressBar()
            if (list.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
                searchListRecyclerView.visibility = View.GONE
                searchViewModel.trackSearchEvent("$requestString/0")
            } else {
                emptyView.visibility = View.GONE
                searchListRecyclerView.visibility = View.VISIBLE
                searchAdapter.submitList(list)
                searchViewModel.trackSearchEvent("$requestString/${list.size}")
            }
        }
    }

    private fun initViews() {
        searchView = findViewById(R.id.search_view)
        arrowBack = findViewById(R.id.search_arrow_back)
        emptyView = findViewById(R.id.search_list_empty)
        customLoadingView = findViewById(R.id.custom_loading_view)
        searchListRecyclerView = findViewById(R.id.search_list_recyclerview)
        initRecycleViewAdapter()
        // Gives the search field focus as soon as the screen opens.
        searchView.requestFocusFromTouch()
    }

    private fun initRecycleViewAdapter() {
        searchAdapter = SearchAdapter(imageLoaderHelper)
        searchListRecyclerView.layoutManager = createLayoutManager()
        searchListRecyclerView.isNestedScrollingEnabled = false
        searchAdapter.itemClick = { redirectToDetailContent(it) }
        searchListRecyclerView.adapter = searchAdapter
        // The spacing comes from a dimension resource, truncated to whole pixels by toInt.
        searchListRecyclerView.addItemDecoration(
            MarginItemDecoration(
                searchListRecyclerView.resources.getDimension(R.dimen.contents_list_high_left_icon_height).toInt()
            )
        )
        // Any change to the displayed results brings the list back to its first item
        searchAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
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
        })
    }

    /**
     * Called by the adapter observer above for every kind of data change.
     */
    private fun scrollToTop() {
        searchListRecyclerView.scrollToPosition(0)
    }

    private fun showProgressBar() {
        customLoadingView.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        customLoadingView.visibility = View.GONE
    }

    /**
     * Wraps the item's detailLink in a home-page destination and stores it in the result intent
     * under the enum's key. It then sets the matching result code and closes, so the caller can
     * open the detail page.
     */
    private fun redirectToDetailContent(content: OverviewContent) {
        val destination = Destination.HomePageDestination.Builder()
            .forContentDetailPageRedirection(content.detailLink)
        val intent = Intent().apply {
            putExtra(
                ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.extraBundleKey,
                destination.toExtra()
            )
        }

        setResult(ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.resultCode, intent)
        finish()
    }

    /**
     * Phones get a single-column list; every other platform gets a three-column grid. Both are
     * LinearLayoutManager types, so the shared apply can set the vertical orientation on either.
     */
    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return when (platforms) {
            Platforms.ANDROID_PHONE -> {
                LinearLayoutManager(this)
            }

            else -> {
                GridLayoutManager(this, 3)
            }
        }.apply {
            orientation = RecyclerView.VERTICAL
        }
    }

    private fun setUpListeners() {
        arrowBack.setOnClickListener {
            finish()
        }
        // Queries pass through DebouncingQueryTextListener, which is tied to this activity's
        // lifecycle. Null text is ignored. For example, "a" does nothing, "ab" starts a search,
        // and clearing the field empties the adapter without showing the empty view.
        searchView.setOnQueryTextListener(
            DebouncingQueryTextListener(
                this.lifecycle
            ) { newText ->
                newText?.let { text ->
                    // An empty query clears the results; queries of one character are ignored
                    when {
                        text.isEmpty() -> {
                            requestString = ""
                            searchAdapter.submitList(ArrayList())
                        }
                        text.length >= 2 -> {
                            requestString = text
                            fetchSearchResult(text)
                        }
                    }
                }
            }
        )
    }


    /**
     * Any touch while a view has focus hides the soft keyboard before normal dispatch. This null
     * check is what makes the non-null assertion in hideKeyBoard hold.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            hideKeyBoard()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyBoard() {
        val inputMethodManager: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard whether it was opened explicitly or implicitly.
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}
