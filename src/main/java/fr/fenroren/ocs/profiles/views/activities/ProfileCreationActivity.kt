/*
 * Builds a new profile from defaults supplied by the view model, lets the user edit it, then saves
 * it, selects it and opens the route deeplinks destination. onCreate wires the buttons and the
 * save flow, then observeNewProfile asks the view model for a default profile, and each emission
 * of that profile is bound to the controls by setupViewsFromProfile. Saving goes through
 * putProfileLiveData: success calls selectProfile, and the later selectProfileLiveData emission
 * starts the destination and finishes the activity. The click listener and the error path share
 * isSavingProfile and the loading overlay.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.ProfileCreationViewModel

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("TooManyFunctions")
class ProfileCreationActivity : AbstractProfileActivity() {
    override val LOG_TAG = ProfileCreationActivity::class.java.name
    /**
     * Lazily obtained through Koin and scoped to this activity, so it survives configuration
     * changes.
     */
    private val profileCreationViewModel: ProfileCreationViewModel by viewModel()
    override val logger: Logger = get()
    override val popupFactory: PopupFactory = get()
    private val platforms: Platforms = get()

    val closeButton: View by bind(R.id.close_button)
    val avatarImageView: ImageView by bind(R.id.avatar_image_view)
    val switchProfileButton: View by bind(R.id.switch_profile_button)
    val nameEditText: EditText by bind(R.id.profile_name_editview)
    val childSwitch: SwitchCompat by bind(R.id.child_settings_switch)
    val downloadQualityText: TextView by bind(R.id.download_quality_text)
    val allowDownloadWithMobileDataSwitch: SwitchCompat by bind(R.id.download_mobile_data_settings_switch)
    val allowDownloadOnSdCardTextView: TextView by bind(R.id.storage_settings_desc)
    val allowDownloadOnSdCardSwitch: SwitchCompat by bind(R.id.storage_settings_switch)
    val forceSdQualitySwitch: SwitchCompat by bind(R.id.force_sd_quality_settings_switch)
    val saveProfileButton: View by bind(R.id.save_profile_action)

    val helpButton: View by bind(R.id.help_action)
    val aboutButton: View by bind(R.id.about_action)
    val providerButton: ImageView by bind(R.id.provider_logo_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_creation)

        setupCloseButton(closeButton)

        // hide the switch profile button
        switchProfileButton.visibility = View.INVISIBLE

        setupAboutButton(aboutButton)
        setupProviderButton(providerButton, profileCreationViewModel)
        // The save observers and the new-profile observer are registered here, before
        // initAndGetNewProfile runs, so no emission is missed.
        setupSaveProfileButton()

        observeNewProfile()
        observeCommonUiEvents()
    }

    /**
     * Guards against double saves: it is set on click and cleared only on error, because success
     * ends with finish().
     */
    private var isSavingProfile = false
    private fun setupSaveProfileButton() {
        profileCreationViewModel.putProfileLiveData.observe(this, {
            // Saving alone does not switch profiles; the saved profile is then selected, and that
            // result arrives on selectProfileLiveData.
            if (it is Output.Success) {
                val profile = it.result
                profileCreationViewModel.selectProfile(
                    profile,
                    profileUseCasesHolder.selectProfileUseCase
                )
            } else if (it is Output.Error) {
                // Clearing the flag and hiding the loader lets the user correct the input and tap
                // save again.
                isSavingProfile = false
                uiLiveDataHolder.hideLoadingLiveData.value = true
                // Uses the converted error's message when convertProfileError returns one with a
                // non-null message, otherwise the raw errorResponse.
                val message =
                    profileCreationViewModel.convertProfileError(it)?.message ?: it.errorResponse
                popupFactory.createPopupInfo(this, message = message).show()
            }
        })
        // observe if a new profile was selected
        profileCreationViewModel.selectProfileLiveData.observe(this, {
            // start the default route screen
            val destination = Destination.RouteDeeplinksDestination()
            val intent = Actions.openDestination(this, destination)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so back does not return to
            // profile creation.
            finish()
            logger.d(LOG_TAG, "setupSaveProfileButton :: profile selected :: finish activity")
        })
        saveProfileButton.setOnClickListener {
            // Taps while a save is in flight are ignored; the loader is shown only for the first
            // one.
            if (!isSavingProfile) {
                isSavingProfile = true
                uiLiveDataHolder.showLoadingLiveData.value = true
                profileCreationViewModel.saveProfile(
                    profileUseCasesHolder,
                    ocsDownloadSupervisor
                )
            }
        }
    }

    private fun observeNewProfile() {
        logger.d(LOG_TAG, "observeNewProfile")

        /* observe new profile set to viewModel */
        profileCreationViewModel.newProfileLiveData.observe(this, { profile ->
            setupViewsFromProfile(profile)
        })

        // init and get the default new profile
        profileCreationViewModel.initAndGetNewProfile(profileUseCasesHolder, defaultMessageProvider)
    }

    /**
     * Only updates the avatar id in the view model through the avatars use case; no view is
     * changed directly here.
     */
    override fun updateAvatar(avatarId: String) {
        profileCreationViewModel.setAvatarId(avatarId, profileUseCasesHolder.getAvatarsHolderUseCase)
    }

    /**
     * Runs on every newProfileLiveData emission, so each control and its listener is set up again
     * from the latest profile.
     */
    private fun setupViewsFromProfile(profile: Profile) {
        logger.d(LOG_TAG, "setupViewsFromProfile")

        setupEditName(profile, nameEditText, profileCreationViewModel)
        setupAvatar(avatarImageView, profileCreationViewModel)
        setupIsChild(profile, childSwitch, profileCreationViewModel)
        setupDownloadBitrate(downloadQualityText, profileCreationViewModel)
        setupAllowDownloadWithMobileDataSwitch(
            profile, allowDownloadWithMobileDataSwitch, profileCreationViewModel
        )
        setupAllowDownloadOnSdCardSwitch(
            profile, allowDownloadOnSdCardSwitch, allowDownloadOnSdCardTextView, profileCreationViewModel
        )
        setupForceSdQualitySwitch(forceSdQualitySwitch, profileCreationViewModel)
        setupHelpButton(helpButton, profileCreationViewModel)
    }
}
