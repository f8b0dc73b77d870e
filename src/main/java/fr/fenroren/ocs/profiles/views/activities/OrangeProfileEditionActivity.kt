/*
 * Shows the selected profile's settings screen and sends user actions to
 * OrangeProfileEditionViewModel. onCreate sets the layout, wires the buttons that need no profile,
 * then observes the view model's error, profile and destination live data. Views that depend on
 * the profile are set up only when a successful profile result arrives. Leaving the screen (back
 * or close) first auto-saves, then asks the view model for a default destination. The destination
 * observer opens that destination and finishes this activity.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer

import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.RequestType
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.OrangeProfileEditionViewModel

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The profile edition activity
 */
class OrangeProfileEditionActivity : AbstractProfileActivity() {
    // LogCat tag
    override val LOG_TAG = OrangeProfileEditionActivity::class.java.name

    // Data
    private val orangeProfileEditionViewModel by lazy(mode = LazyThreadSafetyMode.NONE) { getViewModel<OrangeProfileEditionViewModel>() }
    /**
     * Replaced on every Success emission, including with null when the result carries no profile.
     */
    private var currentProfile: Profile? = null

    // Dependencies
    override val logger: Logger = get()
    override val imageLoaderHelper: ImageLoaderHelper = get()
    override val popupFactory: PopupFactory = get()

    // Views
    val closeButton: View by bind(R.id.include_layout_button_close)
    val avatarImageView: ImageView by bind(R.id.avatar_image_view)
    val switchProfileButton: View by bind(R.id.switch_profile_button)
    val editProfileButton: View by bind(R.id.edit_profile_button)
    val childTitleEnabledView: View by bind(R.id.child_settings_title_enabled)
    val childTitleDisabledView: View by bind(R.id.child_settings_title_disabled)
    val downloadQualityText: TextView by bind(R.id.download_quality_text)
    val allowDownloadWithMobileDataSwitch: SwitchCompat by bind(R.id.download_mobile_data_settings_switch)
    val allowDownloadOnSdCardTextView: TextView by bind(R.id.storage_settings_desc)
    val allowDownloadOnSdCardSwitch: SwitchCompat by bind(R.id.storage_settings_switch)
    val forceSdQualitySwitch: SwitchCompat by bind(R.id.force_sd_quality_settings_switch)
    val deleteProfileButton: View by bind(R.id.delete_profile_action)
    val myAccountButton: View by bind(R.id.my_account_action)
    val helpButton: View by bind(R.id.help_action)
    val aboutButton: View by bind(R.id.about_action)
    val disconnectButton: View by bind(R.id.disconnect_action)
    val trackingSettingsButton: View by bind(R.id.tracking_settings_action)
    val providerButton: ImageView by bind(R.id.provider_logo_view)

    /**
     * The layout is set first because every setup call below reads a view bound from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edition_orange)
        setupMyAccountButton(myAccountButton, orangeProfileEditionViewModel)
        setupAboutButton(aboutButton)
        setupProviderButton(providerButton, orangeProfileEditionViewModel)

        setupCloseButton()
        setupError()

        // The profile observer starts the load itself, so it is in place before any profile result
        // is produced.
        observeCurrentProfile()
        observeDestinationChange()

        // tracking
        orangeProfileEditionViewModel.trackProfileScreenView()
    }

    /**
     * Only forwards the chosen id with the avatars use case; the view model's new state reaches
     * the screen through its live data.
     */
    override fun updateAvatar(avatarId: String) {
        logger.d(LOG_TAG, "updateAvatar::chosen avatar: $avatarId")
        orangeProfileEditionViewModel.setAvatarId(avatarId, profileUseCasesHolder.getAvatarsHolderUseCase)
    }

    /**
     * super is not called, so back does not close the screen directly. It closes only once
     * destinationLiveData emits and its observer calls finish().
     */
    override fun onBackPressed() {
        autoSaveProfile()
        orangeProfileEditionViewModel.redirectToDefaultDestination(profileUseCasesHolder.getDefaultDestinationUseCase)
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Every emission, whatever its payload, shows the same generic error popup.
     */
    private fun setupError() {
        orangeProfileEditionViewModel.errorLiveData.observe(this, Observer { _ ->
            popupFactory.createPopupInfo(this, message = getString(R.string.default_error_message)).show()
        })
    }

    private fun observeCurrentProfile() {
        logger.d(LOG_TAG, "observeCurrentProfile")
        orangeProfileEditionViewModel.selectedProfileLiveData.observe(this, Observer {
            // A Success with a null result still clears currentProfile but skips view setup.
            // Outputs that are neither Success nor Error are ignored.
            if (it is Output.Success) {
                currentProfile = it.result
                setupViewsFromProfile(it.result ?: return@Observer)
            } else if (it is Output.Error) {
                popupFactory.createPopupInfo(this, message = getString(R.string.default_error_message)).show()
            }
        })
        // Starts fetching the selected profile; results come back through selectedProfileLiveData
        // above.
        orangeProfileEditionViewModel.initAndGetSelectedProfile(profileUseCasesHolder, defaultMessageProvider)
    }

    private fun observeDestinationChange() {
        // Each emitted destination opens a new activity and ends this one. This is the exit path
        // for back, close and disconnect.
        orangeProfileEditionViewModel.destinationLiveData.observe(this, Observer { destination ->
            startActivity(Actions.openDestination(this, destination))
            finish()
        })
    }

    /**
     * Runs again on each successful profile emission, so click listeners are replaced and capture
     * the latest profile.
     */
    private fun setupViewsFromProfile(profile: Profile) {
        logger.d(LOG_TAG, "setupViewsFromProfile")
        setupAvatar(profile)
        setupSwitchProfileButton(profile)
        setupEditProfileButton(profile)
        setupIsChild(profile)
        setupDownloadBitrate(downloadQualityText, orangeProfileEditionViewModel)
        setupAllowDownloadWithMobileDataSwitch(profile, allowDownloadWithMobileDataSwitch, orangeProfileEditionViewModel)
        setupAllowDownloadOnSdCardSwitch(profile, allowDownloadOnSdCardSwitch, allowDownloadOnSdCardTextView, orangeProfileEditionViewModel)
        setupForceSdQualitySwitch(forceSdQualitySwitch, orangeProfileEditionViewModel)
        setupHelpButton(helpButton, orangeProfileEditionViewModel)
        setupDeleteButton()
        setupDisconnectButton()
        setupTrackingSettingsButton()
    }

    private fun setupAvatar(profile: Profile) {
        imageLoaderHelper.loadImage(profile.avatarUrl, avatarImageView)
    }

    private fun setupSwitchProfileButton(profile: Profile) {
        switchProfileButton.setOnClickListener {
            // isMigrated follows externalId. For example, an empty id gives false and "abc" gives
            // true. This screen stays open under the new one.
            val destination = Destination.ProfileSelectionDestination(
                isExternal = profile.isOrangeProfile,
                isMigrated = profile.externalId.isNotEmpty(),
                isSelectionMandatory = true,
                selectedExternalId = profile.externalId
            )
            startActivity(Actions.openDestination(this, destination))
        }
    }

    private fun setupEditProfileButton(profile: Profile) {
        editProfileButton.setOnClickListener {
            // Opens the web view in EDIT mode for this profile's external id, with selection not
            // mandatory.
            val intent = Intent(this, OrangeWebViewActivity::class.java)
                .putExtra(Destination.ProfileSelectionDestination.EXTRA_REQUEST_TYPE, RequestType.EDIT)
                .putExtra(Destination.ProfileSelectionDestination.EXTRA_IS_SELECTION_MANDATORY, false)
                .putExtra(Destination.ProfileSelectionDestination.EXTRA_EXTERNAL_ID, profile.externalId)
            startActivity(intent)
        }
    }

    /**
     * Exactly one of the two child-settings titles is visible at a time.
     */
    private fun setupIsChild(profile: Profile) {
        logger.d(LOG_TAG, "setupIsChild :: isChild=${profile.isChild}")
        if (profile.isChild) {
            childTitleEnabledView.visibility = View.VISIBLE
            childTitleDisabledView.visibility = View.GONE
        } else {
            childTitleEnabledView.visibility = View.GONE
            childTitleDisabledView.visibility = View.VISIBLE
        }
    }

    private fun setupDeleteButton() {
        // The delete action is always hidden on this screen, whatever the profile.
        deleteProfileButton.visibility = View.GONE
    }

    private fun setupDisconnectButton() {
        disconnectButton.setOnClickListener {
            // Nothing happens until the user confirms. Confirming disconnects and then requests
            // the default destination, which closes this screen through the destination observer.
            // This code attaches no action to the cancel button.
            popupFactory.createPopupConfirmation(
                context = this,
                title = "",
                message = getString(R.string.disconnect_confirmation_question),
                confirmationButtonLabel = getString(R.string.common_ok),
                confirmationButtonClickListener = View.OnClickListener {
                    orangeProfileEditionViewModel.disconnect()
                    orangeProfileEditionViewModel.redirectToDefaultDestination(profileUseCasesHolder.getDefaultDestinationUseCase)
                },
                cancelButtonLabel = getString(R.string.popup_close)
            ).show()
        }
    }

    /**
     * Opens tracking settings without finishing this activity.
     */
    private fun setupTrackingSettingsButton() {
        trackingSettingsButton.setOnClickListener {
            startActivity(Actions.openDestination(this, Destination.TrackingSettingsDestination()))
        }
    }

    /**
     * Called from onBackPressed before the redirect, so both back and the close button save with
     * the download supervisor.
     */
    private fun autoSaveProfile() {
        orangeProfileEditionViewModel.autoSaveProfile(ocsDownloadSupervisor)
    }
}
