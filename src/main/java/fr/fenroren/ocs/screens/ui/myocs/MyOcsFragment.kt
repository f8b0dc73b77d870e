/*
 * Shows a page of three content lists (resume, downloads and favourites), each drawn by its own
 * section manager and adapter and filled from LiveData on the view model. Observers are registered
 * in onCreate with the fragment as lifecycle owner, so values reach them only once the fragment is
 * started, after onCreateView has bound the section views and shimmer fields. onStart calls
 * loadPage, which may redirect once to the downloads page and asks the view model to load data
 * with default empty-list messages. Each emission rebinds its section's title, link, empty label,
 * click listener and adapter contents, and the favourites emission also ends the loading shimmer.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.facebook.shimmer.ShimmerFrameLayout

import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.AbstractContentDetailFragment

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Content detail fragment whose playback and navigation actions go through the hosting activity
 * when it is an AbstractScreenActivity, and are skipped otherwise.
 */
class MyOcsFragment : AbstractContentDetailFragment() {

    private val LOG_TAG = MyOcsFragment::class.java.name

    // ----- VIEW MODEL -----
    internal val myOcsViewModel: MyOcsViewModel by viewModel()

    /**
     * Resolved from Koin when the instance is constructed. These two must stay declared above the
     * adapters, because property initializers run in order and each adapter receives them.
     */
    private val logger: Logger = getKoin().get()
    private val imageLoaderHelper: ImageLoaderHelper = getKoin().get()

    // ----- SHIMMER -----
    private lateinit var shimmerView: View
    /**
     * Assigned in onCreateView. Calling showShimmerView or hideShimmerView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout

    // ----- RESUME SECTION -----
    internal val resumeSectionManager = MyOcsSectionManager<MyOcsResumeContentViewHolder>()
    /**
     * The adapters are created once per fragment instance and reused, receiving new contents on
     * each emission.
     */
    internal val resumeSectionAdapter = MyOcsResumeContentsAdapter(imageLoaderHelper, logger)

    // ----- DOWNLOADS SECTION -----
    internal val downloadsSectionManager = MyOcsSectionManager<MyOcsDownloadContentViewHolder>()
    internal val downloadsSectionAdapter = MyOcsDownloadContentsAdapter(imageLoaderHelper, logger)

    // ----- FAVOURITES SECTION -----
    internal val favouritesSectionManager = MyOcsSectionManager<MyOcsFavouriteContentViewHolder>()
    internal val favouritesSectionAdapter = MyOcsFavouriteContentsAdapter(imageLoaderHelper, logger)

    /**
     * Set once the automatic redirection to my downloads requested by
     * [MyOcsFragmentArgs.enterInMyDownloads] has been done.
     */
    private var isAutoEnteredInMyDownloads = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after recreation so the one-time redirect to downloads is not repeated. It is
        // false when there is no saved state.
        isAutoEnteredInMyDownloads =
                savedInstanceState?.getBoolean(STATE_AUTO_ENTERED_IN_MY_DOWNLOADS) ?: false

        // Registered once per fragment instance, so each LiveData has a single observer here even
        // though onStart runs many times.
        observeDestinationChange(myOcsViewModel)
        observeErrorWithRetryBundle()
        observeHighLeftIconsLiveData()
        observeEmptyListsMessages()
        observeResumeSection()
        observeLatestDownloads()
        observeFavouritesSection()

        // Runs on every onCreate, including when the fragment is recreated from saved state.
        myOcsViewModel.trackMyOCSScreenView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so loadPage can tell, after recreation, that the redirect already happened.
        outState.putBoolean(STATE_AUTO_ENTERED_IN_MY_DOWNLOADS, isAutoEnteredInMyDownloads)
    }

    private companion object {
        const val STATE_AUTO_ENTERED_IN_MY_DOWNLOADS = "isAutoEnteredInMyDownloads"
    }

    private fun observeErrorWithRetryBundle() {
        // Each emitted bundle sends the activity to the error screen, carrying the bundle so that
        // screen can retry.
        myOcsViewModel.errorWithRetryBundleLiveData.observe(this, Observer { bundle ->
            (activity as? AbstractScreenActivity)?.redirectToErrorFragment(
                    retryBundle = bundle
            )
        })
    }

    /**
     * Each section's empty-list text follows its own LiveData, independent of when the section's
     * contents arrive.
     */
    private fun observeEmptyListsMessages() {
        myOcsViewModel.resumeEmptyListMessageLiveData.observe(this, Observer {
            resumeSectionManager.setEmptyListMessage(it)
        })
        myOcsViewModel.downloadEmptyListMessageLiveData.observe(this, Observer {
            downloadsSectionManager.setEmptyListMessage(it)
        })
        myOcsViewModel.favouritesEmptyListMessageLiveData.observe(this, Observer {
            favouritesSectionManager.setEmptyListMessage(it)
        })
    }

    private fun observeHighLeftIconsLiveData() {
        // These icons go only to the resume adapter. The other two sections receive no such
        // holder.
        myOcsViewModel.highLeftIconsLiveData.observe(this, Observer {
            resumeSectionAdapter.setHighLeftIconsHolder(it)
        })
    }

    private fun observeResumeSection() {
        // Every emission rebinds the whole section, replacing the listener with a new object and
        // the adapter's contents with the new list.
        myOcsViewModel.resumeLiveData.observe(this, Observer {
            with(resumeSectionManager) {
                setTitle(it.title)
                setTitleLink(it.link)
                showEmptyListLabel(it.contents.isEmpty())
                setMyOcsSectionListener(object : MyOcsSectionManager.MyOcsSectionListener {
                    override fun onTitleClicked(titleLink: String) {
                        myOcsViewModel.trackClickOnSectionTitleEvent(
                                listName = TrackingConstants.MyOcsListNames.RESUME.value)

                        // Opens the list page for the section, using the link the listener
                        // received.
                        navigateToSection(titleLink)
                    }
                })
            }

            resumeSectionAdapter.apply {
                setContents(it.contents)
                setOnSelectionListener(object :
                        MyOcsResumeContentsAdapter.ContentSelectionListener {
                    // contentPosition is zero-based, so tracking sends it plus one. For example,
                    // the first card (position 0) is reported as "1".
                    override fun onSelectContent(content: MyOcsContent, contentPosition: Int) {
                        myOcsViewModel.trackSelectContentEvent(contentId = content.id,
                                eventAction = TrackingConstants.EventAction.PLAY_STREAMING.value)
                        myOcsViewModel.trackClickOnThumbnailEvent(contentId = content.id,
                                listName = TrackingConstants.MyOcsListNames.RESUME.value,
                                contentPosition = (contentPosition + 1).toString())
                        (activity as? AbstractScreenActivity)?.requestGenericPlayContent(
                                contentDetailLink = content.detailLink,
                                contentId = content.id
                        )
                    }
                })
            }

            // The same adapter is set again on every emission.
            resumeSectionManager.setRecyclerViewAdapter(resumeSectionAdapter)
        })
    }

    private fun observeLatestDownloads() {
        myOcsViewModel.latestDownloadsLiveData.observe(this, Observer {
            with(downloadsSectionManager) {
                // Falls back to an empty title when the fragment has no context.
                setTitle(context?.getString(R.string.downloads) ?: "")
                // This section has no link of its own. Its title listener below ignores titleLink
                // and opens the downloads page instead.
                setTitleLink("", true)
                // For example, two downloads that both have empty playlists show the empty label,
                // and the adapter then receives an empty list.
                showEmptyListLabel(it.none { download -> download.playlist.isNotEmpty() })
                setMyOcsSectionListener(object : MyOcsSectionManager.MyOcsSectionListener {
                    override fun onTitleClicked(titleLink: String) {
                        myOcsViewModel.trackClickOnSectionTitleEvent(
                                listName = TrackingConstants.MyOcsListNames.DOWNLOAD.value)
                        (activity as? AbstractScreenActivity)?.redirectToMyDownloadsPage(
                                isFromMyOcsPage = true)
                    }
                })
            }

            downloadsSectionAdapter.apply {
                // Downloads with an empty playlist are left out of the adapter. The empty label
                // above is decided on the same filtered content.
                setContents(latestDownloads = it.filter { download -> download.playlist.isNotEmpty() })
                setOnSelectionListener(object :
                        MyOcsDownloadContentsAdapter.ContentSelectionListener {
                    override fun onSelectContent(contentListPlayer: List<OcsPlayerContent>,
                                                 startIndex: Int) {
                        // The tracked id is the player content at startIndex. When startIndex is
                        // outside the list, as with index 3 in a list of two, "undefined" is sent
                        // instead.
                        myOcsViewModel.trackSelectContentEvent(
                                contentId = contentListPlayer.getOrNull(startIndex)?.contentId ?: "undefined",
                                eventAction = TrackingConstants.EventAction.PLAY_DOWNLOAD.value)
                        myOcsViewModel.trackClickOnThumbnailEvent(
                                contentId = contentListPlayer.getOrNull(startIndex)?.contentId
                                        ?: "undefined",
                                listName = TrackingConstants.MyOcsListNames.DOWNLOAD.value,
                                contentPosition = (startIndex + 1).toString())

                        playContentsListStartLocally(ocsPlayerContentsList = contentListPlayer,
                                abstractContentDetailViewModel = myOcsViewModel)
                    }
                })
            }

            // Reattached on each emission, like the other sections.
            downloadsSectionManager.setRecyclerViewAdapter(downloadsSectionAdapter)
        })
    }

    private fun observeFavouritesSection() {
        myOcsViewModel.favouritesLiveData.observe(this, Observer {
            with(favouritesSectionManager) {
                setTitle(it.title)
                setTitleLink(it.link)
                showEmptyListLabel(it.contents.isEmpty())
                setMyOcsSectionListener(object : MyOcsSectionManager.MyOcsSectionListener {
                    override fun onTitleClicked(titleLink: String) {
                        myOcsViewModel.trackClickOnSectionTitleEvent(
                                listName = TrackingConstants.MyOcsListNames.FAVOURITES.value)
                        // Navigation works as in the resume section, with only the tracked list
                        // name differing.
                        navigateToSection(titleLink)
                    }
                })
            }

            favouritesSectionAdapter.apply {
                setContents(it.contents)
                setOnSelectionListener(object :
                        MyOcsFavouriteContentsAdapter.ContentSelectionListener {
                    // Unlike resume, selecting a favourite opens its detail page instead of
                    // starting playback.
                    override fun onSelectContent(content: MyOcsContent, contentPosition: Int) {
                        myOcsViewModel.trackSelectContentEvent(contentId = content.id,
                                eventAction = TrackingConstants.EventAction.FAVOURITES_DETAILS.value)
                        myOcsViewModel.trackClickOnThumbnailEvent(contentId = content.id,
                                listName = TrackingConstants.MyOcsListNames.FAVOURITES.value,
                                contentPosition = (contentPosition + 1).toString())

                        (activity as? AbstractScreenActivity)?.redirectToDetailContent(content.detailLink)
                    }
                })
            }

            favouritesSectionManager.setRecyclerViewAdapter(favouritesSectionAdapter)
            // Only the favourites emission stops the shimmer. If favourites never emits, the
            // shimmer stays visible even when the other sections have loaded.
            hideShimmerView()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Not attached to the container, because the fragment returns the view for the framework
        // to attach.
        val layout = inflater.inflate(R.layout.fragment_my_ocs, container, false)

        // ----- SHIMMER -----
        shimmerView = layout.findViewById(R.id.shimmer_view_myocs)
        shimmerFrameLayoutView = layout.findViewById(R.id.shimmer_view_myocs_layout)

        // ----- RESUME SECTION -----
        resumeSectionManager.setSectionView(
                sectionView = layout.findViewById(R.id.my_ocs_resume_section))

        // ----- FAVOURITES SECTION -----
        favouritesSectionManager.setSectionView(
                sectionView = layout.findViewById(R.id.my_ocs_favourites_section))

        // ----- DOWNLOADS SECTION -----
        downloadsSectionManager.setSectionView(
                sectionView = layout.findViewById(R.id.my_ocs_download_section))


        // Started on every view creation, and stopped only by a later favourites emission.
        showShimmerView()
        return layout
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the page reloads the sections and checks the
        // redirect again.
        loadPage()
    }

    private fun loadPage() {
        // Without arguments nothing is loaded and the shimmer keeps running.
        arguments?.let { arguments ->
            MyOcsFragmentArgs.fromBundle(arguments).run {
                /**
                 * The arguments keep enterInMyDownloads set to true once it has been set,
                 * so the redirection is done only once to avoid a navigation loop.
                 * */
                if (enterInMyDownloads && !isAutoEnteredInMyDownloads) {
                    // The flag is set before redirecting, so the redirect is not repeated on a
                    // later onStart.
                    isAutoEnteredInMyDownloads = true
                    (activity as? AbstractScreenActivity)?.redirectToMyDownloadsPage(
                            isFromMyOcsPage = true)
                }
            }

            // ----- GET DEFAULT MESSAGES -----
            val resumeDefaultMessage = context?.getString(
                    R.string.my_ocs_no_program_on_going) ?: ""
            // Each default message becomes an empty string when the fragment has no context.
            val downloadDefaultMessage = context?.getString(
                    R.string.my_ocs_no_program_downloaded) ?: ""
            val favoritesDefaultMessage = context?.getString(
                    R.string.my_ocs_no_program_bookmarked) ?: ""

            // ----- FETCH ENTITIES -----
            (activity as? AbstractActivity)?.ocsDownloadSupervisor?.let {
                // Data loads only when the activity is an AbstractActivity with a non-null
                // download supervisor. The unauthenticated callback sends the user first to the
                // replay page and then to the login destination, in that order.
                myOcsViewModel.initMyOcsLivedatas(contentUseCasesHolder = contentUseCasesHolder,
                        resumeEmptyListDefaultMessage = resumeDefaultMessage,
                        downloadsEmptyListDefaultMessage = downloadDefaultMessage,
                        favouritesEmptyListDefaultMessage = favoritesDefaultMessage,
                        ocsDownloadSupervisor = it,
                        unauthenticatedCallback = {
                            (activity as? AbstractScreenActivity)?.redirectToReplayPage()
                            (activity as? AbstractScreenActivity)?.redirectToLoginDestination()
                        })
            }
        }
    }

    /**
     * Starts the animation before making the placeholder visible. It needs the lateinit fields set
     * in onCreateView.
     */
    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    /**
     * Reverses showShimmerView: it stops the animation and removes the placeholder from layout
     * with GONE.
     */
    internal fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    /**
     * Opens the list page at the given URL with isChildHome set to false. Resume and favourites
     * call it from their title listeners.
     */
    internal fun navigateToSection(titleLink: String) {
        (activity as? AbstractScreenActivity)?.redirectToListPage(url = titleLink,
                isChildHome = false)
    }
}
