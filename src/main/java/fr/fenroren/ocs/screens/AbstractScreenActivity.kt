/*
 * Hosts the main screens in a navigation host with a toolbar and a bottom navigation bar, and
 * turns ScreenViewModel events into screen changes. onCreate sets the layout, wires the toolbar
 * and bottom bar once, subscribes to the view model's LiveData streams, starts cast handling and
 * then routes the launching intent's extras through redirectFromExtra; onNewIntent routes later
 * intents the same way. Each redirection page value picks a nav-graph destination, and most pages
 * receive the incoming bundle nested as an argument. Connectivity and cast listeners are attached
 * in onStart and onResume and detached in the matching onStop and onPause. Subclasses supply the
 * layout and the start destination.
 */
package fr.fenroren.ocs.screens

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.mediarouter.media.MediaRouter
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.urbanairship.automation.InAppAutomation
import fr.fenroren.ocs.commons.app.models.ActivityResultEnums
import fr.fenroren.ocs.commons.app.ui.charts.PieView
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadPopupViewModel
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination.RedirectionPage
import fr.fenroren.ocs.core.domain.destinations.Destination.SearchDestination
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.navigation.Actions.openDestination
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCastManagerListener
import fr.fenroren.ocs.screens.helpers.RemoveModeDrawer
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * [AbstractActivity] with a [BottomNavigationView].
 */
abstract class AbstractScreenActivity : AbstractActivity(),
    BannerViewModel.BannerListener,
    DownloadPopupViewModel.NavigationListener {

    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val navView: BottomNavigationView by bind(R.id.bottom_nav_view)
    private val googleCastMiniController: View by bind(R.id.googleCastMiniController)
    private val orangeCastMiniController: View by bind(R.id.orangeCastMiniController)

    /**
     * Layout given to setContentView in onCreate; it has to contain nav_host_fragment, toolbar,
     * bottom_nav_view, banner and both mini controller ids, because this class looks each of them
     * up by id.
     */
    @get:LayoutRes
    abstract val contentViewId: Int

    /**
     * Destination that redirectToReplayPage pops back to and then selects in the bottom bar, so it
     * has to be a bottom-navigation menu item id for the selection to navigate anywhere.
     */
    @get:IdRes
    abstract val startDestinationId: Int

    /**
     * Guards initUI so the toolbar and bottom bar are wired only once, even though onNewIntent
     * calls initUI again.
     */
    private var isInitUIDone = false
    private var isObserving = false
    /**
     * Built lazily by getTrackingAuthorizationPopup and reused, so repeated "not answered"
     * emissions show one dialog instead of stacking several.
     */
    private var trackingAuthorizationPopup: Popup? = null
    /**
     * Download progress badge inside the last bottom-navigation item; it stays null until
     * setupBottomNavigation runs, hence the safe calls.
     */
    private var pieView: PieView? = null

    /**
     * Keys under which the redirect methods store their navigation arguments.
     */
    private val NAVIGATION_ARGS_URL = "url"
    private val NAVIGATION_ARGS_IS_CHILD_HOME = "isChildHome"
    private val NAVIGATION_ARGS_DESTINATION_EXTRA = "destinationExtra"
    private val NAVIGATION_ARGS_RETRY_BUNDLE = "retryBundle"
    private val NAVIGATION_ARGS_ENTER_IN_MY_DOWNLOADS = "enterInMyDownloads"

    /**
     * Koin resolves these dependencies with get() while the activity is being constructed;
     * screenViewModel is created lazily by the viewModel() delegate and is scoped to this
     * activity.
     */
    protected val logger : Logger = get()
    protected val screenViewModel: ScreenViewModel by viewModel()

    protected val imageLoaderHelper: ImageLoaderHelper = get()
    private val connectivityManager: ConnectivityManager = get()
    private val popupFactory: PopupFactory = get()
    private val contentUseCasesHolder: ContentUseCasesHolder = get()
    private val platforms: Platforms = get()
    private val removeModeDrawer: RemoveModeDrawer = get()

    /**
     * Both fields are resolved for the same CastManager type: ocsCastManager handles session
     * checks, the toolbar button and listener registration, while castManager handles init,
     * launching and cast tracking.
     */
    private val ocsCastManager: CastManager = get()
    private val castManager: CastManager = get()

    /**
     * Menu item returned by setupCastToolbarButton; it is null until the options menu is created,
     * which is why the intro overlay checks it first.
     */
    private var castMenuItem: MenuItem? = null

    /**
     * Handler on the looper of the thread that builds the activity; it is used to delay
     * connectivity handling.
     */
    private val handler = Handler()

    private val LOG_TAG = AbstractScreenActivity::class.java.name


    /**
     * Lifecycle methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before initUI and the observers, because the nav host, toolbar and bottom
        // bar come from this layout.
        setContentView(contentViewId)

        observeUiEvents(screenViewModel, this, this)
        initUI()
        observeDestinationChange()
        observeLoginOrProfileDestination()
        observeRedirection()
        observeErrorUrl()
        observeFetchProfilesDestination()
        observeAvatarResults()
        observeTrackingAnswered()
        observeUpdateRemoveModeLiveData()

        observeGlobalDownloadPercent()
        observeDownloadProgressionStatus()
        observeCastIntroMessage()

        isObserving = true

        castManager.init(this)

        // All observers are registered before this call, so any result the redirect posts through
        // the view model already has a subscriber. A missing extras bundle is replaced by an empty
        // one.
        redirectFromExtra(intent.extras ?: Bundle())

        setupOcsDownloadSupervisor()
    }

    override fun onNewIntent(intent: Intent?) {
        // setIntent is not called, so onOptionsItemSelected keeps reading the child flag from the
        // intent that created the activity.
        super.onNewIntent(intent)

        // This is a no-op after the first call because of isInitUIDone.
        initUI()
        redirectFromExtra(intent?.extras ?: Bundle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so results from both the player request (1) and the search
        // request (420) come through here. Only the content-detail redirection result is handled,
        // and a missing link is ignored.
        if (resultCode == ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.resultCode) {
            val detailLink =
                data?.getBundleExtra(ActivityResultEnums.INTENT_RESULT_CONTENT_DETAIL_REDIRECTION.extraBundleKey)
                    ?.getString(HomePageDestination.EXTRA_DETAIL_LINK)
            if (detailLink != null) {
                redirectToDetailContent(detailLink)
            }
        }
    }

    /**
     * Sets up the toolbar and bottom bar on the first call only.
     */
    private fun initUI() {
        if (!isInitUIDone) {
            isInitUIDone = true
            val navController = findNavController(R.id.nav_host_fragment)

            setupToolbar()
            setupBottomNavigation(navController)
        }
    }

    /**
     * Binds the bottom navigation to the navigation controller and adds the download progress badge
     * to the last menu item.
     * @param navController the navigation controller
     */
    private fun setupBottomNavigation(navController: NavController) {
        // Selecting an item navigates to the destination with the same id, and the highlighted
        // item follows the current destination.
        navView.setupWithNavController(navController)

        // Assumes the first child of the bottom bar is its BottomNavigationMenuView; the cast
        // throws otherwise.
        val menuView = navView.getChildAt(0) as BottomNavigationMenuView

        // Picks the last item: with four menu items childCount is 4, so index 3 is used.
        val lastNavItemView = menuView.getChildAt(menuView.childCount - 1)

        // Inflated with the menu view as parent only for its layout params. The badge is attached
        // below only when the last item is a ViewGroup; otherwise pieView is kept but never
        // appears on screen.
        val pieViewItemView = LayoutInflater.from(this).inflate(R.layout.view_progress_badge, menuView, false)
        pieView = pieViewItemView.findViewById(R.id.progress_pie_view)

        (lastNavItemView as? ViewGroup)?.addView(pieViewItemView)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(R.layout.layout_toolbar_home)
            // A tap on the toolbar's custom view returns to the start destination, and a long
            // press opens custom settings through SetupToolbarLongClickListener.
            customView.setOnClickListener { redirectToReplayPage() }
            customView.setOnLongClickListener(SetupToolbarLongClickListener(this@AbstractScreenActivity))
        }
    }

    private fun observeDestinationChange() {
        screenViewModel.destinationLiveData.observe(
            this,
            Observer(::onDestinationObserved)
        )
    }

    /**
     * Every destination first hides the loading indicator. Player destinations start for a result
     * with request code 1 so that onActivityResult can receive a content-detail redirection. Cast
     * destinations go to castManager, and everything else starts as a plain activity.
     */
    fun onDestinationObserved(destination: Destination) {
        uiLiveDataHolder.hideLoadingLiveData.value = true
        when (destination) {
            is Destination.PlayContentDestination.PlayerDestination ->
                startActivityForResult(openDestination(this, destination), 1)
            is Destination.PlayContentDestination.CastDestination ->
                castManager.launchCast(destination, this)
            else ->
                startActivity(openDestination(this, destination))
        }
    }

    private fun observeLoginOrProfileDestination() {
        screenViewModel.loginOrProfileLiveData.observe(
            this,
            Observer {
                // The login or profile screen opens on top, and this activity stays in the back
                // stack.
                val intent = openDestination(this, it)
                startActivity(intent)
            }
        )
    }

    private fun observeErrorUrl() {
        screenViewModel.errorUrlLiveData.observe(
            this,
            Observer {
                uiLiveDataHolder.hideLoadingLiveData.value = true
                popupFactory.createPopupInfo(
                    this,
                    getString(R.string.default_error_title),
                    getString(R.string.default_error_message)
                ).show()
            }
        )
    }

    private fun observeRedirection() {
        screenViewModel.redirectionLiveData.observe(
            this,
            Observer {
                uiLiveDataHolder.hideLoadingLiveData.value = true
                redirectFromExtra(it)
            }
        )
    }

    private fun observeFetchProfilesDestination() {
        screenViewModel.fetchProfilesLiveData.observe(
            this,
            Observer {
                val intent = openDestination(this, it)
                startActivity(intent)
                // finish() removes this activity, so pressing back from the profiles screen does
                // not return here.
                finish()
            }
        )
    }

    private fun observeAvatarResults() {
        screenViewModel.avatarResourceIdToDisplayLiveData.observe(
            this,
            Observer {
                // Bundled avatar drawables get 16dp of vertical padding and remote avatar URLs get
                // 10dp; both share the 40dp minimum size set in setupAvatarImageView.
                setupAvatarImageView(it.imageView, 16F)
                it.imageView.setImageDrawable(ContextCompat.getDrawable(this, it.avatarResourceId))
            }
        )
        screenViewModel.avatarUrlToDisplayLiveData.observe(
            this,
            Observer {
                setupAvatarImageView(it.imageView, 10F)
                imageLoaderHelper.loadImage(it.avatarUrl, it.imageView)
            }
        )
    }

    private fun setupOcsDownloadSupervisor() {
        screenViewModel.initOcsDownloadSupervisor(
            uiLiveDataHolder,
            ocsDownloadSupervisor,
            downloadButtonViewModel
        )
    }

    private fun observeTrackingAnswered() {
        screenViewModel.trackingAnsweredLiveData.observe(
            this,
            Observer {
                // A false value means tracking is still unanswered; the popup opens only if it is
                // not already showing, and true does nothing. onStart re-triggers this check
                // through initTrackingAnsweredLiveData.
                if (!it) {
                    val trackingAuthPopup = getTrackingAuthorizationPopup()
                    if (!trackingAuthPopup.isShowing()) {
                        trackingAuthPopup.show()
                    }
                }
            }
        )
    }

    private fun observeGlobalDownloadPercent() {
        screenViewModel.globalDownloadPercentLiveData.observe(
            this,
            Observer {
                // Only exactly 100 hides the badge; any other value, including 0, shows it. For
                // example, 42.5 calls setProgress(42.5, hasFailedDownload).
                if (it.percent == 100f) {
                    pieView?.visibility = View.GONE
                } else {
                    pieView?.visibility = View.VISIBLE
                    pieView?.setProgress(
                        it.percent.toDouble(),
                        it.hasFailedDownload
                    )
                }
            }
        )
    }

    private fun observeDownloadProgressionStatus() {
        screenViewModel.downloadProgressionStatusLiveData.observe(
            this,
            Observer {
                screenViewModel.trackDownloadProgressionStatus(it)
            }
        )
    }

    private fun observeCastIntroMessage() {
        screenViewModel.castIntroMessageLiveData.observe(
            this,
            Observer {
                showCastButtonIntroductoryOverlayOnce(it)
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // invalidateOptionsMenu rebuilds the menu so the cast button and avatar are refreshed on
        // every start. The connectivity listener added here is removed in onStop.
        InAppAutomation.shared().setPaused(false)
        invalidateOptionsMenu()
        connectivityManager.addListener(connectivityListener)
        screenViewModel.initTrackingAnsweredLiveData()
    }

    override fun onResume() {
        logger.d(LOG_TAG, "_CAST_ onResume::castManager.hasGoogleSession() = " + ocsCastManager.hasGoogleSession() + " | castManager.hasOrangeSession() = " + ocsCastManager.hasOrangeSession())
        // Registered before super.onResume and removed in onPause, so cast callbacks reach the
        // activity only while it is resumed.
        ocsCastManager.addOcsCastManagerListener(ocsCastManagerListener)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        ocsCastManager.removeOcsCastManagerTempListener(ocsCastManagerListener)
    }

    override fun onStop() {
        super.onStop()
        connectivityManager.removeListener(connectivityListener)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)

        menu?.let {
            setupCastButton(it, R.id.media_route_menu_item)
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun setupCastButton(menu: Menu, mediaRouteButtonId: Int) {
        val menuItem = menu.findItem(mediaRouteButtonId)
        // castMenuItem is only replaced when the inflated menu contains the route item; otherwise
        // it keeps its previous value.
        if (menuItem != null){
            castMenuItem = ocsCastManager.setupCastToolbarButton(this, menu, mediaRouteButtonId)
        }
    }

    private fun setUpRemoveMode(removeModeEnabled: Boolean) {
        // When enabled, the banner and both mini controllers hide at once and RemoveModeDrawer
        // hides the bars. When disabled, they return only after the show animation ends, and the
        // mini controllers return only if a cast media session exists.
        if (removeModeEnabled) {
            bannerLayout.visibility = View.GONE
            googleCastMiniController.visibility = View.GONE
            orangeCastMiniController.visibility = View.GONE
            removeModeDrawer.hideToolbarAndNavBar(this, toolbar, navView)
        } else {
            removeModeDrawer.showToolbarAndNavBar(this, toolbar, navView, object : RemoveModeDrawer.OnAnimationEnd {
                override fun execute() {
                    bannerLayout.visibility = View.VISIBLE
                    if (ocsCastManager.hasAnyMediaSession()) {
                        googleCastMiniController.visibility = View.VISIBLE
                        orangeCastMiniController.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    private fun observeUpdateRemoveModeLiveData() {
        uiLiveDataHolder.removeModeLiveData.observe(this,
            Observer {
                // On tablets the change is skipped while the current destination has no label or
                // there is no current destination.
                if (!(platforms == Platforms.ANDROID_TABLET && getTopOfBackStack() == null)) {
                    setUpRemoveMode(it.isEnabled)
                }
            })
    }

    /**
     * Returns the label of the current destination, not a back-stack entry; it is null when there
     * is no destination or the destination has no label.
     */
    fun getTopOfBackStack(): CharSequence? {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.currentDestination?.label
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs whenever the menu is prepared, including after invalidateOptionsMenu in onStart, so
        // the avatar is refreshed each time.
        menu?.let { customToolbarSettingsItem(it) }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun customToolbarSettingsItem(menu: Menu) {
        val settingsItem = menu.findItem(R.id.actionbar_settings)
        // The settings item uses an ImageView action view, which needs its own click listener; the
        // listener forwards clicks to onOptionsItemSelected. The cast throws if the item is
        // missing or has another view type.
        val myAccountImageView = settingsItem.actionView as ImageView
        myAccountImageView.setOnClickListener { onOptionsItemSelected(settingsItem) }
        screenViewModel.updateAvatarToDisplay(myAccountImageView)
    }

    private fun setupAvatarImageView(imageView: ImageView, verticalPaddingDp: Float) {
        // Converts dp to pixels and truncates: at density 2.0, 40dp gives an 80px minimum, and a
        // 16dp padding gives 32px at both top and bottom.
        val defaultHeight = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40F,
            resources.displayMetrics
        )).toInt()
        imageView.minimumHeight = defaultHeight
        imageView.minimumWidth = defaultHeight

        val verticalPaddingPx = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            verticalPaddingDp,
            resources.displayMetrics
        )).toInt()
        imageView.setPadding(0, verticalPaddingPx, 0, verticalPaddingPx)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }


    /**
     * Options menu
     */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionbar_settings -> {
                screenViewModel.trackClickOnProfileEvent()
                // if we were in child home
                if (intent.extras?.getBoolean(HomePageDestination.EXTRA_IS_CHILD, false) == true) {
                    screenViewModel.redirectToLoginOrProfileForChild(
                        getString(R.string.popup_child_to_adult_title),
                        getString(R.string.popup_child_to_adult_message),
                        uiLiveDataHolder,
                        popupFactory
                    )
                } else {
                    screenViewModel.redirectToLoginOrProfile()
                }
            }
            R.id.actionbar_search -> {
                screenViewModel.trackClickOnSearchEvent()
                // Request code 420; results come back through onActivityResult.
                startActivityForResult(openDestination(this, SearchDestination()), 420)
            }
        }

        // After the cases above, the item is still offered to the nav controller, which navigates
        // only if its id is a nav-graph destination; otherwise super handles it.
        return item.onNavDestinationSelected(findNavController(R.id.nav_host_fragment)) || super.onOptionsItemSelected(
            item
        )
    }


    /**
     * Banner listener
     */

    override val bannerLayout: ViewGroup
        get() = findViewById(R.id.banner)


    /**
     * Navigation
     */

    override fun redirectToLoginDestination() {
        screenViewModel.redirectToLoginOrProfile()
    }

    override fun redirectToMyDownloadsDestination() {
        redirectToMyDownloadsPage(false)
    }


    fun redirectToDetailContent(url: String) {
        // Loading stays visible until an observer such as onDestinationObserved or the error URL
        // observer hides it.
        uiLiveDataHolder.showLoadingLiveData.value = true
        screenViewModel.redirectToDetailContent(url)
    }

    private fun redirectFromExtra(extra: Bundle, clearHistory: Boolean = false) {
        // Only REPLAY, LIVE, SCHEDULE_TV and MY_OCS send a menu tracking event. MY_DOWNLOADS and
        // CONTENT_DETAIL ignore clearHistory, and missing link extras are passed on as empty
        // strings.
        val redirectionPage = RedirectionPage.fromValue(
            extra.getString(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE) ?: ""
        )
        when (redirectionPage) {
            RedirectionPage.REPLAY -> {
                screenViewModel.trackClickOnMenuEvent(TrackingConstants.EventLabel.REPLAY.value)
                redirectToReplayPage()
            }
            RedirectionPage.LIVE -> {
                screenViewModel.trackClickOnMenuEvent(TrackingConstants.EventLabel.LIVE.value)
                redirectToLivePage(extra, clearHistory)
            }
            RedirectionPage.SCHEDULE_TV -> {
                screenViewModel.trackClickOnMenuEvent(TrackingConstants.EventLabel.LIVE_SCHEDULE.value)
                redirectToScheduleTvPage(clearHistory)
            }
            RedirectionPage.LIST -> {
                redirectToListPage(
                    extra.getString(HomePageDestination.EXTRA_DETAIL_LINK) ?: "",
                    extra.getBoolean(HomePageDestination.EXTRA_IS_CHILD, false),
                    clearHistory
                )
            }
            RedirectionPage.SERIES -> {
                redirectToSeriesPage(extra, clearHistory)
            }
            RedirectionPage.MAGAZINES -> {
                redirectToMagazinePage(extra, clearHistory)
            }
            RedirectionPage.UNITARY -> {
                redirectToUnitaryPage(extra, clearHistory)
            }
            RedirectionPage.MY_DOWNLOADS -> {
                redirectToMyDownloadsPage(false)
            }
            RedirectionPage.HBO_CORNER -> {
                redirectToHboPage(
                    extra.getString(HomePageDestination.EXTRA_DETAIL_LINK) ?: "",
                    clearHistory
                )
            }
            RedirectionPage.CONTENT_DETAIL -> {
                redirectToDetailContent(
                    extra.getString(HomePageDestination.EXTRA_DETAIL_LINK) ?: ""
                )
            }
            RedirectionPage.MY_OCS -> {
                screenViewModel.trackClickOnMenuEvent(TrackingConstants.EventLabel.MY_OCS.value)
                redirectToMyOcsPage()
            }
        }
    }

    fun redirectToReplayPage() {
        // Pops the start destination and everything above it. Selecting the bottom item then makes
        // setupWithNavController navigate to it again, giving a fresh start screen.
        findNavController(R.id.nav_host_fragment).popBackStack(startDestinationId, true)
        navView.selectedItemId = startDestinationId
    }

    private fun redirectToLivePage(destinationExtra: Bundle, clearHistory: Boolean = false) {
        // Only this redirect catches navigation failures, such as the IllegalArgumentException
        // that navigate throws for a destination the graph does not contain, and logs them instead
        // of crashing.
        try {
            val navController = findNavController(R.id.nav_host_fragment)

            val args = Bundle().apply {
                putParcelable(NAVIGATION_ARGS_DESTINATION_EXTRA, destinationExtra)
            }

            // With clearHistory, any existing live entry and everything above it are popped first,
            // so navigate leaves a single fresh copy instead of a stacked one.
            if (clearHistory) {
                navController.popBackStack(R.id.navigation_live, true)
            }
            navController.navigate(R.id.navigation_live, args)
        } catch (e: Exception) {
            logger.e(LOG_TAG, e.message ?: "", e)
        }
    }

    private fun redirectToScheduleTvPage(clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_schedule_tv, true)
        }
        navController.navigate(R.id.navigation_schedule_tv)
    }

    /**
     * Unlike the other pages, the list page receives the URL and child flag as separate arguments
     * rather than a nested bundle.
     */
    fun redirectToListPage(url: String, isChildHome: Boolean, clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        val args = Bundle().apply {
            putString(NAVIGATION_ARGS_URL, url)
            putBoolean(NAVIGATION_ARGS_IS_CHILD_HOME, isChildHome)
        }
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_contents_list, true)
        }
        navController.navigate(R.id.navigation_contents_list, args)
    }

    private fun redirectToSeriesPage(destinationExtra: Bundle, clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        val args = Bundle().apply {
            putParcelable(NAVIGATION_ARGS_DESTINATION_EXTRA, destinationExtra)
        }
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_series, true)
        }
        navController.navigate(R.id.navigation_series, args)
    }

    private fun redirectToMagazinePage(destinationExtra: Bundle, clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        val args = Bundle().apply {
            putParcelable(NAVIGATION_ARGS_DESTINATION_EXTRA, destinationExtra)
        }
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_magazine, true)
        }
        navController.navigate(R.id.navigation_magazine, args)
    }

    private fun redirectToUnitaryPage(destinationExtra: Bundle, clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        val args = Bundle().apply {
            putParcelable(NAVIGATION_ARGS_DESTINATION_EXTRA, destinationExtra)
        }
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_unitary, true)
        }
        navController.navigate(R.id.navigation_unitary, args)
    }

    private fun redirectToMyOcsPage() {
        val navController = findNavController(R.id.nav_host_fragment)
        // The existing entry is always popped, so repeated redirects to My OCS never stack.
        navController.popBackStack(R.id.navigation_my_ocs, true)
        navController.navigate(R.id.navigation_my_ocs)
    }

    fun redirectToMyDownloadsPage(isFromMyOcsPage: Boolean) {
        val navController = findNavController(R.id.nav_host_fragment)
        // Coming from the My OCS page, downloads are pushed directly on top. Otherwise My OCS is
        // rebuilt with enterInMyDownloads set to true.
        if (isFromMyOcsPage) {
            navController.navigate(R.id.navigation_my_downloads)
        } else {
            val args = Bundle().apply {
                putBoolean(NAVIGATION_ARGS_ENTER_IN_MY_DOWNLOADS, true)
            }
            navController.popBackStack(R.id.navigation_my_ocs, true)
            navController.navigate(R.id.navigation_my_ocs, args)
        }
    }

    fun redirectToMyDownloadsDetailPage() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_my_downloads_detail)
    }

    fun redirectToMyDownloadsDetailPageDialog() {
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.navigation_my_downloads_detail_dialog)
    }

    fun redirectToHboPage(detailLink: String, clearHistory: Boolean = false) {
        val navController = findNavController(R.id.nav_host_fragment)
        // The link is wrapped in a nested bundle so this page receives the same destinationExtra
        // shape as the series, magazine and unitary pages.
        val navigationArgs = Bundle().apply {
            putString(HomePageDestination.EXTRA_DETAIL_LINK, detailLink)
        }
        val args = Bundle().apply {
            putParcelable(NAVIGATION_ARGS_DESTINATION_EXTRA, navigationArgs)
        }
        if (clearHistory) {
            navController.popBackStack(R.id.navigation_hbo, true)
        }
        navController.navigate(R.id.navigation_hbo, args)
    }

    /**
     * The retry bundle is later handed back to retryRedirection to repeat the failed redirect.
     */
    fun redirectToErrorFragment(retryBundle: Bundle) {
        val navController = findNavController(R.id.nav_host_fragment)
        val args = Bundle().apply {
            putParcelable(NAVIGATION_ARGS_RETRY_BUNDLE, retryBundle)
        }
        navController.navigate(R.id.navigation_error, args)
    }

    fun retryRedirection(extra: Bundle) {
        // Removes the error screen first, then replays the redirect with clearHistory so the
        // target page replaces any earlier copy.
        findNavController(R.id.nav_host_fragment).popBackStack(R.id.navigation_error, true)
        redirectFromExtra(extra, clearHistory = true)
    }

    fun requestGenericPlayContent(contentDetailLink: String, contentId: String) {
        // Loading is shown while the view model resolves a player destination through the content
        // use cases.
        uiLiveDataHolder.showLoadingLiveData.value = true
        screenViewModel.requestGenericPlayerDestination(contentDetailLink, contentId, contentUseCasesHolder)
    }

    private fun getTrackingAuthorizationPopup(): Popup {
        return trackingAuthorizationPopup ?: run {
            val popup = popupFactory.createPopupConfirmation(
                this,
                getString(R.string.tracking_authorization_title),
                getString(R.string.tracking_authorization_message),
                getString(R.string.tracking_authorization_accept),
                { screenViewModel.acceptTracking() },
                getString(R.string.tracking_authorization_modify),
                {
                    startActivity(let {
                        openDestination(this, Destination.TrackingSettingsDestination())
                    })
                },
                null
            )
            // The popup cannot be cancelled, so the user has to pick accept or modify.
            popup.setCancelable(false)
            trackingAuthorizationPopup = popup
            popup
        }
    }

    private val connectivityListener: ConnectivityManager.ConnectivityListener =
        object : ConnectivityManager.ConnectivityListener {
            override fun onConnectivityChanged() {
                // Handling waits 300 ms. Each change posts its own callback and none are
                // cancelled, so a burst of changes runs handleConnectivityChange once per change.
                handler.postDelayed({
                    screenViewModel.handleConnectivityChange(
                        ocsDownloadSupervisor,
                        uiLiveDataHolder
                    )
                }, 300)
            }
        }

    private val ocsCastManagerListener: OcsCastManagerListener = object : OcsCastManagerListener{

        override fun onCastLaunched(redirectToFullScreen: Boolean) {
            // Opens the full-screen cast activity only when the cast manager asks for it.
            if (redirectToFullScreen) {
                startActivity(openDestination(this@AbstractScreenActivity, Destination.PlayContentDestination.CastDestination()))
            }
        }

        override fun onCastRouteAdded(route: MediaRouter.RouteInfo) {
            // Sends the intro text to the view model; its castIntroMessageLiveData observer then
            // shows it through showCastButtonIntroductoryOverlayOnce.
            screenViewModel.initCastIntroMessageLiveData(getString(R.string.cast_intro_message))
        }

        override fun onCastStateChanged(newState: Int) {
            logger.d(LOG_TAG, "_CAST_ CastManager::onCastStateChanged->$newState")
            // Only the CONNECTED state is tracked, but every state change refreshes the intro
            // message.
            if (newState == CastState.CONNECTED) {
                screenViewModel.trackCastConnected(castManager.getTrackingCastTypeValue())
            }
            screenViewModel.initCastIntroMessageLiveData(getString(R.string.cast_intro_message))
        }

        override fun onError(errorMessage: String) {
            logger.e(LOG_TAG, "_CAST_ CastManagerListener::onError:: $errorMessage")
            Toast.makeText(this@AbstractScreenActivity, errorMessage, Toast.LENGTH_SHORT).show()
        }

        override fun onCastPrepareError(errorMessage: String) {
            // Prepare errors show a toast without being logged, unlike onError.
            Toast.makeText(this@AbstractScreenActivity, errorMessage, Toast.LENGTH_SHORT).show()
        }

    }

    private fun showCastButtonIntroductoryOverlayOnce(message: String) {
        // Nothing happens when the cast item is missing or hidden, and the shown flag is then left
        // unset. Otherwise the overlay is posted to run after the current observer callback, while
        // setCastIntroIsShown is called immediately.
        if (castMenuItem != null && castMenuItem!!.isVisible) {
            Handler().post(Runnable {
                val introductoryOverlay = IntroductoryOverlay.Builder(this, castMenuItem!!)
                        .setTitleText(message)
                        .setSingleTime()
                        .build()
                introductoryOverlay.show()
            })
            screenViewModel.setCastIntroIsShown()
        }
    }
}
