/*
 * Lets the user pick an avatar from a grid and returns the choice to the calling screen as an
 * activity result. The incoming avatar id extra marks the current selection in the view model,
 * whose live data pushes the selected id and the avatar list into AvatarAdapter. When the adapter
 * reports a tap, the chosen id goes back under the same extra key, the result is set and the
 * activity finishes.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationGridLayout
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.navigation.Results
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.AvatarSelectionViewModel
import fr.fenroren.ocs.profiles.views.adapters.AvatarAdapter
import fr.fenroren.ocs.profiles.views.adapters.AvatarSelectionListener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class AvatarSelectionActivity : AbstractActivity() {
    private val LOG_TAG = AvatarSelectionActivity::class.java.name

    private val logger: Logger = get()
    private val avatarSelectionViewModel: AvatarSelectionViewModel by viewModel()
    private val platforms: Platforms = get()

    /**
     * It is created lazily, so the column count is read from the view model only when the recycler
     * view is first set up; the same count drives the spacing decoration.
     */
    private val gridLayoutManager: GridLayoutManager by lazy { GridLayoutManager(this, avatarSelectionViewModel.numberOfColumns) }
    private val avatarAdapter = AvatarAdapter()

    private val backButton: View by bind(R.id.back_button)
    private val avatarsListRecyclerView: RecyclerView by bind(R.id.avatarsChoiceRecyclerView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_selection)

        setupObservers()

        // getStringExtra yields null when the caller sent no id, and that null is passed on as the
        // selected avatar.
        avatarSelectionViewModel.setSelectedAvatar(intent.getStringExtra(Destination.AvatarSelectionDestination.EXTRA_AVATAR_ID_KEY))
        avatarSelectionViewModel.initAvatarsHolderLiveData()
    }

    private fun setupObservers() {
        avatarSelectionViewModel.avatarSelectedIdLiveData.observe(this, Observer {
            avatarAdapter.setSelectedAvatar(it)
        })
        avatarSelectionViewModel.avatarsHolderLiveData.observe(this, Observer { avatarHolder ->
            avatarAdapter.setAvatarHolder(avatarHolder)
        })
    }

    override fun onStart() {
        super.onStart()
        backButton.setOnClickListener { finish() }
        setupAdapterListener()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        avatarsListRecyclerView.apply {
            adapter = avatarAdapter
            layoutManager = gridLayoutManager
            // Spacing between avatars depends on the device type
            val space = if (platforms == Platforms.ANDROID_PHONE) 8 else 16
            // onStart can run many times, so existing decorations are cleared before one is added;
            // otherwise the spacing would stack on each return. Removal runs from the last index
            // down to 0 so the remaining indices stay valid.
            for (itemDecorationIndex in itemDecorationCount - 1 downTo 0) {
                val itemDecoration = getItemDecorationAt(itemDecorationIndex)
                removeItemDecoration(itemDecoration)
            }
            addItemDecoration(SpaceItemDecorationGridLayout(space, avatarSelectionViewModel.numberOfColumns))
        }
    }

    private fun setupAdapterListener() {
        avatarAdapter.setOnSelectionListener(object : AvatarSelectionListener {
            override fun onSelect(avatarId: String) {
                dispatchSelectedAvatar(avatarId)
            }
        })
    }

    private fun dispatchSelectedAvatar(avatarId: String) {
        val data = Intent()
            .apply {
                putExtra(Destination.AvatarSelectionDestination.EXTRA_AVATAR_ID_KEY, avatarId)
            }
        logger.d(LOG_TAG, "dispatchSelectedAvatar::chosen avatar: $avatarId")
        // The result code is RESULT_FROM_AVATAR_CHOICE rather than RESULT_OK, so the caller must
        // match on that code to read the avatar id extra.
        setResult(Results.RESULT_FROM_AVATAR_CHOICE, data)
        finish()
    }
}
