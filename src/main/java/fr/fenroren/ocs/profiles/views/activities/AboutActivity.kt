/*
 * Shows an about screen of read-only rows (user id, app, device, OS and player versions) fed by
 * AboutViewModel live data, with buttons to copy data to the clipboard and to open the legal
 * mentions. Observers are attached once in onCreate. Click listeners are set, and the view model
 * is asked to fill its live data, in onStart, so the values refresh each time the screen comes
 * back to the foreground. Both copy buttons hand the copy to the view model and then show the same
 * confirmation popup.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupInfo
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.AboutViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class AboutActivity : AbstractActivity() {
    private val LOG_TAG = AbstractActivity::class.java.name

    private val logger: Logger = get()
    private val aboutViewModel: AboutViewModel by viewModel()
    private val popupFactory: PopupFactory = get()
    private var infoPopup: PopupInfo? = null

    /**
     * These are delegated lookups by view id, so they are used only after setContentView has run
     * in onCreate.
     */
    val backButton: View by bind(R.id.include_layout_button_back)
    val rowUserIdView: TextView by bind(R.id.row_user_id)
    val rowAppVersionView: TextView by bind(R.id.row_app_version)
    val rowDeviceModelView: TextView by bind(R.id.row_device_model)
    val rowDeviceVersionView: TextView by bind(R.id.row_device_version)
    val rowOsVersionView: TextView by bind(R.id.row_os_version)
    val rowPlayerVersionView: TextView by bind(R.id.row_player_version)
    val copyUserIdButton: Button by bind(R.id.copy_user_id_button)
    val copySettingsButton: Button by bind(R.id.copy_settings_button)
    val legalMentionsButton: TextView by bind(R.id.legal_mentions_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Each observer is tied to this activity's lifecycle, so it receives values only while the
        // activity is started and is removed when the activity is destroyed.
        observeRowUserId()
        observeRowAppVersion()
        observeRowDeviceModel()
        observeRowDeviceVersion()
        observeRowOsVersion()
        observeRowPlayerVersion()
        observeLegalMentionsButton()
    }

    private fun observeRowUserId() {
        aboutViewModel.userIdLiveData.observe(this) { rowUserIdView.text = it }
    }

    private fun observeRowAppVersion() {
        aboutViewModel.appVersionLiveData.observe(this) { rowAppVersionView.text = it }
    }

    private fun observeRowDeviceModel() {
        aboutViewModel.deviceModelLiveData.observe(this) { rowDeviceModelView.text = it }
    }

    private fun observeRowDeviceVersion() {
        aboutViewModel.deviceVersionLiveData.observe(this) { rowDeviceVersionView.text = it }
    }

    private fun observeRowOsVersion() {
        aboutViewModel.osVersionLiveData.observe(this) { rowOsVersionView.text = it }
    }

    private fun observeRowPlayerVersion() {
        aboutViewModel.playerVersionLiveData.observe(this) { version ->
            val widevineLevel = if (ocsDownloadSupervisor.deviceManager.getWidevineLevel() == WidevineDrm.WidevineLevel.L1.level) "L1" else "L3"
            val playerDetailedVersion = "$version ($widevineLevel)"
            rowPlayerVersionView.text = playerDetailedVersion
        }
    }

    private fun observeLegalMentionsButton() {
        aboutViewModel.legalMentionsUrlLiveData.observe(this) { url ->
            if (url.isNotEmpty()) {
                legalMentionsButton.setOnClickListener {
                    val legalMentionsIntent = Actions.openNativeBrowser(url)
                    startActivity(legalMentionsIntent)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        setupBackButton()
        setupCopyUserIdButton()
        setupCopySettingsButton()

        // This is called on every start, after the listeners exist, so the view model fills the
        // rows again each time the activity becomes visible.
        aboutViewModel.initLiveDatas()
    }

    private fun setupBackButton() {
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun setupCopyUserIdButton() {
        copyUserIdButton.setOnClickListener {
            aboutViewModel.copyUserIdToClipboard(this)
            (infoPopup ?: createCopyConfirmationPopup()).show()
        }
    }

    private fun setupCopySettingsButton() {
        copySettingsButton.setOnClickListener {
            // Unlike the user id copy, the settings copy also takes the device manager, the same
            // one that supplies the Widevine level for the player row.
            aboutViewModel.copySettingsToClipboard(this, ocsDownloadSupervisor.deviceManager)
            (infoPopup ?: createCopyConfirmationPopup()).show()
        }
    }

    /**
     * Builds an info popup with the shared copy-confirmation title and message; each copy button
     * shows it right after the copy.
     */
    private fun createCopyConfirmationPopup(): Popup {
        return popupFactory.createPopupInfo(
            this,
            getString(R.string.about_copy_confirmation_title),
            getString(R.string.about_copy_confirmation_message)
        )
    }
}
