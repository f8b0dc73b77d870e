/*
 * Shows the profiles in a list, lets the user pick one or open profile creation, and after a
 * successful pick opens the deeplink routing destination and closes. Observers registered in
 * onCreate push view-model state into the adapter. Each onStart re-initialises the view-model
 * data, rebuilds the list layout and spacing for the platform, attaches the selection listener and
 * shows the loading indicator. Loading is hidden when the profile list arrives or when a selection
 * completes. Going back asks the view model to delete the deeplink.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationGridLayout
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationVerticalLinearLayout
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.ProfileSelectionViewModel
import fr.fenroren.ocs.profiles.views.adapters.ProfileAdapter
import fr.fenroren.ocs.profiles.views.adapters.ProfileSelectionListener

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileSelectionActivity : AbstractActivity() {

    /**
     * Shared by the tablet grid manager and its spacing decoration, so the column count used by
     * both stays the same.
     */
    private val NUMBER_OF_COLUMNS_OF_TABLET_GRID = 5
    private val LOG_TAG = ProfileSelectionActivity::class.java.name
    private val logger: Logger = getKoin().get()

    private val profileSelectionViewModel: ProfileSelectionViewModel by viewModel()
    private val popupFactory: PopupFactory = getKoin().get()
    private val platforms: Platforms = getKoin().get()

    /**
     * Lazy, so each manager is built once on first use and reused by later onStart calls.
     */
    private val linearLayoutManager by lazy { LinearLayoutManager(this) }
    private val gridLayoutManager by lazy { GridLayoutManager(this, NUMBER_OF_COLUMNS_OF_TABLET_GRID) }

    /**
     * Created with the activity, so it keeps the state the observers set across stop and start.
     */
    private val profileAdapter = ProfileAdapter()

    private val backButton by bind<View>(R.id.back_button)
    private val profilesListRecyclerView by bind<RecyclerView>(R.id.profilesChoiceRecyclerView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_selection)

        // Registered in onCreate, not onStart, so each LiveData gets one observer per activity
        // instance, bound to its lifecycle.
        setupObservers()
        observeCommonUiEvents()
    }

    private fun setupObservers() {
        profileSelectionViewModel.canAddProfileLiveData.observe(this) {
            profileAdapter.setCanAddProfile(it)
        }
        profileSelectionViewModel.profileSelectedIdLiveData.observe(this) {
            profileAdapter.setSelectedProfile(it)
        }
        profileSelectionViewModel.avatarsHolderLiveData.observe(this) {
            profileAdapter.setAvatarHolder(it)
        }
        profileSelectionViewModel.profilesListLivedata.observe(this) { profiles ->
            profileAdapter.setProfilesList(profiles)
            // The profile list arriving ends the loading shown in onStart.
            uiLiveDataHolder.hideLoadingLiveData.value = true
        }
        profileSelectionViewModel.selectProfileLiveData.observe(this) {
            // Hidden for both outcomes, because onSelect showed the loading indicator before the
            // request.
            uiLiveDataHolder.hideLoadingLiveData.value = true
            if (it is Output.Success) {
                profileIsSelectedExit()
            } else {
                // Any non-Success output shows a generic popup and keeps this screen open, so
                // another profile can be picked.
                val errorMsg = this.getString(R.string.default_error_message)

                popupFactory.createPopupInfo(this, message = errorMsg).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        backButton.setOnClickListener { onBackPressed() }
        // Runs on every start, including when the user comes back from the profile creation
        // screen.
        profileSelectionViewModel.initLiveDatas()
        setupRecyclerView()
        setUpAdapterListener()
        // Stays visible until the profiles list observer hides it.
        uiLiveDataHolder.showLoadingLiveData.value = true
    }

    private fun setupRecyclerView() {
        profilesListRecyclerView.adapter = profileAdapter
        // Any platform other than phone falls back to the grid, the same as tablet.
        val selectedLayoutManager = when (platforms) {
            Platforms.ANDROID_PHONE -> linearLayoutManager
            Platforms.ANDROID_TABLET -> gridLayoutManager
            else -> gridLayoutManager
        }
        profilesListRecyclerView.layoutManager = selectedLayoutManager
        // Drop decorations from a previous start so they don't stack up
        val decorationCount = profilesListRecyclerView.itemDecorationCount
        if (decorationCount != 0) {
            // Removing from the last index down keeps the lower indexes valid while the list
            // shrinks. With 2 decorations, index 1 is removed first, then index 0.
            for (i in decorationCount - 1 downTo 0) {
                val itemDecoration =
                    profilesListRecyclerView.getItemDecorationAt(i)
                profilesListRecyclerView.removeItemDecoration(itemDecoration)
            }
        }
        logger.d(LOG_TAG, "setupRecyclerView.itemDecorationCount = " + profilesListRecyclerView.itemDecorationCount)
        // Only tablet and phone get spacing, so other platforms use the grid with no decoration.
        if (platforms == Platforms.ANDROID_TABLET) {
            profilesListRecyclerView.addItemDecoration(
                SpaceItemDecorationGridLayout(
                    104,
                    NUMBER_OF_COLUMNS_OF_TABLET_GRID
                )
            )
        }
        if (platforms == Platforms.ANDROID_PHONE) {
            profilesListRecyclerView.addItemDecoration(SpaceItemDecorationVerticalLinearLayout(5))
        }
    }

    private fun setUpAdapterListener() {
        profileAdapter.setOnSelectionListener(object : ProfileSelectionListener {
            override fun onSelect(profile: Profile) {
                uiLiveDataHolder.showLoadingLiveData.value = true
                profileSelectionViewModel.selectProfile(profile)
            }

            override fun onAdd() {
                // The activity is not finished here, so the user returns to this screen and
                // onStart runs again.
                val intent = Actions.openDestination(
                    this@ProfileSelectionActivity,
                    Destination.ProfileCreationDestination()
                )
                startActivity(intent)
            }
        })
    }

    private fun profileIsSelectedExit() {
        val destination = Destination.RouteDeeplinksDestination()
        startActivity(Actions.openDestination(this, destination))
        // Finishing after the start call keeps this screen out of the back stack once a profile is
        // chosen.
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The deeplink is deleted only on this back path, not when a profile is selected.
        profileSelectionViewModel.deleteDeeplink()
    }
}
