/*
 * Lets the user edit the selected profile and reach account actions such as delete, disconnect,
 * help and tracking settings. onCreate wires the buttons that need no profile, then observes the
 * view model's LiveData and asks it to load the profile. Each profile that arrives fills the views
 * and binds the handlers that need it. Leaving by back or close goes through autoPutProfile, which
 * either finishes at once or shows loading until putProfileLiveData answers. A successful save
 * redirects through destinationLiveData, which starts the target activity and finishes this one.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.OcsProfileEditionViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class OcsProfileEditionActivity : AbstractProfileActivity() {

    override val LOG_TAG = OcsProfileEditionActivity::class.java.name

    /**
     * Obtained through Koin's viewModel delegate, so it is scoped to this activity.
     */
    internal val ocsProfileEditionViewModel by viewModel<OcsProfileEditionViewModel>()

    /**
     * Logger, platforms and popup factory are resolved from Koin with get() when the activity
     * instance is built.
     */
    override val logger: Logger = get()
    private val platforms: Platforms = get()
    override val popupFactory: PopupFactory = get()

    private val closeButton by bind<View>(R.id.include_layout_button_close)
    private val avatarImageView by bind<ImageView>(R.id.avatar_image_view)
    private val switchProfileButton by bind<View>(R.id.switch_profile_button)
    private val nameEditText by bind<EditText>(R.id.profile_name_editview)
    private val childSwitch by bind<SwitchCompat>(R.id.child_settings_switch)
    private val downloadQualityText by bind<TextView>(R.id.download_quality_text)
    private val allowDownloadWithMobileDataSwitch by bind<SwitchCompat>(R.id.download_mobile_data_settings_switch)
    private val allowDownloadOnSdCardTextView by bind<TextView>(R.id.storage_settings_desc)
    private val allowDownloadOnSdCardSwitch by bind<SwitchCompat>(R.id.storage_settings_switch)
    private val forceSdQualitySwitch by bind<SwitchCompat>(R.id.force_sd_quality_settings_switch)
    private val deleteProfileButton by bind<View>(R.id.delete_profile_action)
    private val myAccountButton by bind<View>(R.id.my_account_action)
    private val helpButton by bind<View>(R.id.help_action)
    private val aboutButton by bind<View>(R.id.about_action)
    private val disconnectButton by bind<View>(R.id.disconnect_action)
    private val trackingSettingsButton by bind<View>(R.id.tracking_settings_action)
    private val providerButton by bind<ImageView>(R.id.provider_logo_view)

    /**
     * Stays null until selectedProfileLiveData emits a Success; while it is null, autoPutProfile
     * simply finishes without saving.
     */
    private var currentProfile : Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the setup calls below, because they use the view handles bound from this
        // layout.
        setContentView(R.layout.activity_profile_edition_ocs)

        setupMyAccountButton(myAccountButton, ocsProfileEditionViewModel)
        setupAboutButton(aboutButton)
        setupProviderButton(providerButton, ocsProfileEditionViewModel)
        setupCloseButton()
        observeError()
        // Registers the profile observer and only then starts the load, so the first result is not
        // missed.
        observeCurrentProfile()
        observeDestinationChange()
        observeCommonUiEvents()
        ocsProfileEditionViewModel.trackProfileScreenView()
    }

    override fun updateAvatar(avatarId: String) {
        logger.d(LOG_TAG, "updateAvatar::chosen avatar: $avatarId")
        ocsProfileEditionViewModel.setAvatarId(
            avatarId,
            profileUseCasesHolder.getAvatarsHolderUseCase
        )
    }

    /**
     * Does not call super; the activity only closes through autoPutProfile, so pending edits are
     * sent first.
     */
    override fun onBackPressed() {
        autoPutProfile()
    }

    /**
     * Launch put profile to server if any change happened, otherwise finish directly
     */
    private fun autoPutProfile() {
        currentProfile?.let {
            val needPutProfile = ocsProfileEditionViewModel.autoPutProfile(
                it,
                profileUseCasesHolder,
                ocsDownloadSupervisor
            )
            logger.d(LOG_TAG, "autoPutProfile :: needPutProfile = $needPutProfile")
            // False means the view model found nothing to send, so the screen closes. Otherwise
            // loading is shown and the activity stays open until putProfileLiveData emits.
            if (!needPutProfile) {
                finish()
            } else {
                uiLiveDataHolder.showLoadingLiveData.value = true
            }
        } ?: finish()
    }

    private fun setupCloseButton() =
        closeButton.setOnClickListener { autoPutProfile() }

    private fun observeError() {
        ocsProfileEditionViewModel.errorLiveData.observe(this, Observer<Output.Error> {
            popupFactory.createPopupInfo(this, message = getString(R.string.default_error_message))
                .show()
        })
    }

    private fun observeCurrentProfile() {
        logger.d(LOG_TAG, "observeCurrentProfile")
        val currentProfileLiveData =
            ocsProfileEditionViewModel.selectedProfileLiveData
        // Every Success replaces currentProfile and rebuilds the views from it. An Error only
        // shows the default error popup and leaves currentProfile unchanged.
        currentProfileLiveData.observe(this, Observer {
            when (it) {
                is Output.Success -> {
                    currentProfile = it.result
                    setupViewsFromProfile(it.result)
                }
                is Output.Error -> popupFactory
                    .createPopupInfo(
                        this,
                        message = getString(R.string.default_error_message)
                    ).show()
            }
        })
        // Triggered after the observer above is attached; its result arrives through
        // selectedProfileLiveData.
        ocsProfileEditionViewModel.initAndGetSelectedProfile(
            profileUseCasesHolder,
            defaultMessageProvider
        )
    }

    private fun observeDestinationChange() {
        // Each emitted destination, such as the one from redirectToDefaultDestination after
        // disconnect or a successful save, is opened and this screen is closed.
        ocsProfileEditionViewModel.destinationLiveData.observe(this, Observer {
            startActivity(Actions.openDestination(this, it))
            finish()
        })
    }

    /**
     * Called again for every Success emission, so the handlers and observers set up below are
     * bound to the most recent profile.
     */
    private fun setupViewsFromProfile(profile: Profile) {
        logger.d(LOG_TAG, "setupViewsFromProfile")
        setupEditName(profile, nameEditText, ocsProfileEditionViewModel)
        setupAvatar(avatarImageView, ocsProfileEditionViewModel)
        setupSwitchProfileButton(switchProfileButton, profile)
        setupIsChild(profile, childSwitch, ocsProfileEditionViewModel)
        setupDownloadBitrate(downloadQualityText, ocsProfileEditionViewModel)
        setupAllowDownloadWithMobileDataSwitch(
            profile,
            allowDownloadWithMobileDataSwitch,
            ocsProfileEditionViewModel
        )
        setupAllowDownloadOnSdCardSwitch(
            profile,
            allowDownloadOnSdCardSwitch,
            allowDownloadOnSdCardTextView,
            ocsProfileEditionViewModel
        )
        setupForceSdQualitySwitch(forceSdQualitySwitch, ocsProfileEditionViewModel)
        setupHelpButton(helpButton, ocsProfileEditionViewModel)
        setupDeleteButton(profile)
        setupDisconnectButton()
        setupTrackingSettingsButton()
        setupPutProfile()
    }

    private fun setupDeleteButton(profile: Profile) {
        // Once the deletion finishes, the view model emits a destination. FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above that destination if it is already in the task, before this
        // screen finishes.
        ocsProfileEditionViewModel.deleteProfileLiveData.observe(this, Observer {
            val intent = Actions.openDestination(this, it)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        })
        deleteProfileButton.setOnClickListener {
            // Runs only when the user confirms. Loading is shown first, because the outcome
            // arrives later through deleteProfileLiveData.
            val positiveAction = View.OnClickListener {
                uiLiveDataHolder.showLoadingLiveData.value = true
                ocsProfileEditionViewModel.deleteProfile(profile)
            }
            popupFactory.createPopupConfirmation(
                this,
                "",
                message = getString(R.string.delete_profile_confirmation_question),
                confirmationButtonLabel = getString(R.string.common_ok),
                confirmationButtonClickListener = positiveAction,
                cancelButtonLabel = getString(R.string.popup_close)
            ).show()
        }
    }

    private fun setupDisconnectButton() =
        disconnectButton.setOnClickListener {
            // Disconnects, then asks for the default destination. That destination is delivered by
            // destinationLiveData, which opens it and finishes this activity.
            val positiveAction = View.OnClickListener {
                ocsProfileEditionViewModel.disconnect()
                ocsProfileEditionViewModel.redirectToDefaultDestination(
                    profileUseCasesHolder.getDefaultDestinationUseCase
                )
            }
            popupFactory.createPopupConfirmation(
                this,
                "",
                message = getString(R.string.disconnect_confirmation_question),
                confirmationButtonLabel = getString(R.string.common_ok),
                confirmationButtonClickListener = positiveAction,
                cancelButtonLabel = getString(R.string.popup_close)
            ).show()
        }

    private fun setupTrackingSettingsButton() =
        trackingSettingsButton.setOnClickListener {
            // Opened without finish(), so the user comes back to this screen afterwards.
            startActivity(Actions.openDestination(this, Destination.TrackingSettingsDestination()))
        }

    private fun setupPutProfile() =
        with(ocsProfileEditionViewModel) {
            // Success sends the user to the default destination, closing this screen through
            // destinationLiveData. Error hides the loading shown by autoPutProfile, so the user
            // can retry. The popup prefers the message from convertProfileError and falls back to
            // the raw errorResponse when that result or its message is null.
            putProfileLiveData.observe(this@OcsProfileEditionActivity, Observer { output ->
                if (output is Output.Success) {
                    redirectToDefaultDestination(profileUseCasesHolder.getDefaultDestinationUseCase)
                } else if (output is Output.Error) {
                    uiLiveDataHolder.hideLoadingLiveData.value = true
                    val profileApiError = convertProfileError(output)
                    popupFactory
                        .createPopupInfo(
                            this@OcsProfileEditionActivity,
                            message = profileApiError?.message ?: output.errorResponse
                        ).show()
                }
            })
        }
}
