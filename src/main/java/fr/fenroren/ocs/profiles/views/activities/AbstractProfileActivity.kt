/*
 * Base activity for profile screens that binds views to an AbstractProfileViewModel and sends user
 * edits back to it. Each setup method reads the starting state from a Profile, the view model or
 * LiveData observed with this activity as lifecycle owner, then installs listeners that call the
 * view model's setters. Navigation builds intents through Actions. The avatar choice comes back
 * through onActivityResult, which hands the id to the subclass's updateAvatar.
 * setupMyAccountButton only reacts once providerLiveData emits, and in this class only
 * setupProviderButton starts that load, so it must also be called.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import fr.fenroren.ocs.commons.app.ui.popups.DownloadBitrateDialogListener
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupConfirmation
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.StorageHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.models.configuration.DownloadBitrate
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.models.configuration.ExternalLinkKeys
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.navigation.Requests
import fr.fenroren.ocs.navigation.Results
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import fr.fenroren.ocs.profiles.models.ProfileUseCasesHolder
import fr.fenroren.ocs.profiles.viewmodels.AbstractProfileViewModel

import org.koin.android.ext.android.get

abstract class AbstractProfileActivity : AbstractActivity() {
    /**
     * Open so subclasses can supply their own tag; otherwise log lines from a subclass carry this
     * base class's name.
     */
    internal open val LOG_TAG = AbstractProfileActivity::class.java.name

    /**
     * These dependencies are resolved through Koin's get() in property initializers, so they are
     * looked up when the activity instance is constructed.
     */
    internal open val logger: Logger = get()
    private val connectivityManager: ConnectivityManager = get()
    private val storageHelper: StorageHelper = get()

    internal open val popupFactory: PopupFactory = get()
    internal open val imageLoaderHelper: ImageLoaderHelper = get()
    protected val profileUseCasesHolder: ProfileUseCasesHolder = get()

    private var confirmationPopup: PopupConfirmation? = null

    /**
     * The getters call getString on every access instead of caching, so the strings are read from
     * the activity's resources each time the view model asks for a default message.
     */
    protected val defaultMessageProvider = object : DefaultMessageProvider {
        override val errorDefaultMessage: String
            get() = getString(R.string.default_error_message)
        override val adultToChildDefaultMessage: String
            get() = getString(R.string.default_message_adult_to_child)
    }

    /**
     * Only the result code is checked and the request code is ignored; when data or the extra is
     * null, an empty id is passed to updateAvatar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Results.RESULT_FROM_AVATAR_CHOICE) {
            val chosenAvatarId = data?.getStringExtra(Destination.AvatarSelectionDestination.EXTRA_AVATAR_ID_KEY) ?: ""
            logger.d(LOG_TAG, "chosen avatar: $chosenAvatarId")
            updateAvatar(chosenAvatarId)
        }
    }

    protected fun setupCloseButton(button: View) {
        button.setOnClickListener {
            finish()
        }
    }

    protected fun setupSwitchProfileButton(
        switchProfileButton: View,
        profile: Profile
    ) {
        // Profile selection is opened as optional, with no preselected id; the second flag is true
        // only when the profile has a non-empty externalId.
        switchProfileButton.setOnClickListener {
            val intent = Actions.openDestination(
                this,
                Destination.ProfileSelectionDestination(
                    profile.isOrangeProfile,
                    profile.externalId.isNotEmpty(),
                    isSelectionMandatory = false,
                    selectedExternalId = ""
                )
            )
            startActivity(intent)
        }
    }

    protected fun setupHelpButton(helpButton: View, viewModel: AbstractProfileViewModel) {
        // When no HELP link is configured, no click listener is attached and the button does
        // nothing on tap.
        viewModel.externalLinkHolder.getLink(ExternalLinkKeys.HELP.key)?.let { link ->
            helpButton.setOnClickListener {
                val intent = Actions.openNativeBrowser(link.url)
                startActivity(intent)
            }
        }
    }

    protected fun setupAboutButton(aboutButton: View) {
        aboutButton.setOnClickListener {
            val intent = Actions.openDestination(this, Destination.AboutDestination())
            startActivity(intent)
        }
    }

    protected fun setupProviderButton(providerButton: ImageView, viewModel: AbstractProfileViewModel) {
        // The observer is registered before the load is started, so the first provider emission is
        // caught; each emission reloads the image and replaces the click listener with one bound
        // to that emission's homeUrl.
        viewModel.providerLiveData.observe(this,
            object : Observer<Provider> {
                override fun onChanged(provider: Provider) {
                    logger.d(LOG_TAG, "setupProviderButton::provider imageUrl = ${provider.imageUrl}")
                    imageLoaderHelper.loadImage(provider.imageUrl, providerButton)
                    val homeUrl = provider.homeUrl
                    providerButton.setOnClickListener {
                        startActivity(Actions.openLoginWebView(this@AbstractProfileActivity, homeUrl))
                    }
                }
            })
        viewModel.initCurrentProviderLiveData(profileUseCasesHolder.getCurrentProviderUseCase)
    }

    /**
     * My account button can be ott or not ott.
     */
    protected fun setupMyAccountButton(myAccountButton: View, viewModel: AbstractProfileViewModel) {
        // Every Success opens the login web view and other outputs are ignored, so the page opens
        // only when the fetch started by an OTT button click succeeds.
        viewModel.ottAccountUrlLiveData.observe(this,
            object : Observer<Output<String>> {
                override fun onChanged(output: Output<String>) {
                    when (output) {
                        is Output.Success<String> -> {
                            val myAccountUrl = output.result
                            val intent = Actions.openLoginWebView(this@AbstractProfileActivity, myAccountUrl)
                            startActivity(intent)
                        }
                        else -> Unit
                    }
                }
            })

        viewModel.providerLiveData.observe(this,
            object : Observer<Provider> {
                override fun onChanged(provider: Provider) {
                    // The provider id picks the button behaviour: "ocs" hides it, "ocsauto"
                    // fetches an account URL on each click, and any other id opens
                    // MyAccountDestination with that provider.
                    when (provider.id) {
                        "ocs" -> {
                            myAccountButton.visibility = View.GONE
                        }
                        "ocsauto" -> {
                            // ott
                            setupOttAccountButton(myAccountButton, viewModel)
                        }
                        else -> {
                            setupNonOttAccountButton(myAccountButton, provider)
                        }
                    }
                }
            })
    }

    private fun setupOttAccountButton(myAccountButton: View, viewModel: AbstractProfileViewModel) {
        // Visibility is set back because an earlier "ocs" emission may have hidden the button;
        // each click starts a new URL fetch whose result reaches the ottAccountUrlLiveData
        // observer.
        myAccountButton.visibility = View.VISIBLE
        myAccountButton.setOnClickListener {
            viewModel.initOttAccountUrlLiveData(profileUseCasesHolder.getOttAccountUrlUseCase)
        }
    }

    private fun setupNonOttAccountButton(myAccountButton: View, provider: Provider) {
        // The click listener captures the provider from the emission that set it up, so a later
        // provider emission installs a new listener with the newer provider.
        myAccountButton.visibility = View.VISIBLE
        myAccountButton.setOnClickListener {
            val intent = Actions.openDestination(
                    this@AbstractProfileActivity,
                    Destination.MyAccountDestination(provider))
            startActivity(intent)
        }
    }

    protected fun setupEditName(
        profile: Profile,
        editText: EditText,
        viewModel: AbstractProfileViewModel
    ) {
        logger.d(LOG_TAG, "setupEditName :: name=" + profile.name)
        // The text is set before the watcher is attached so that loading the stored name does not
        // call setName; each call to this method adds another watcher.
        editText.setText(profile.name, TextView.BufferType.EDITABLE)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each edit pushes the whole current text to the view model, for example typing "b"
            // after "Ann" sends "Annb"; a null text is skipped.
            override fun onTextChanged(newText: CharSequence?, p1: Int, p2: Int, p3: Int) {
                (newText)?.let {
                    logger.d(LOG_TAG, "setupEditName :: onTextChanged :: name=$it")
                    viewModel.setName(it.toString())
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    protected fun setupAvatar(imageView: ImageView, viewModel: AbstractProfileViewModel) {
        // The resource id drives the displayed drawable, while the avatar id observer re-binds the
        // click so the selection screen opens with the current id.
        viewModel.avatarResourceIdLiveData.observe(this,
            Observer<Int> { avatarResourceId ->
                logger.d(LOG_TAG, "setupAvatar::avatarIdLiveData::observer :: avatarResourceId = $avatarResourceId")
                imageView.setImageDrawable(ContextCompat.getDrawable(this, avatarResourceId))
            })

        viewModel.avatarIdLiveData.observe(this,
            Observer<String> { avatarId ->
                imageView.setOnClickListener {
                    logger.d(LOG_TAG, "setupAvatar :: on avatar image click")
                    val intent = Actions.openDestination(
                        this,
                        Destination.AvatarSelectionDestination(avatarId)
                    )
                    // The chosen avatar comes back through onActivityResult with result code
                    // RESULT_FROM_AVATAR_CHOICE.
                    startActivityForResult(intent, Requests.REQUEST_AVATAR_CHOICE)
                }
            })
    }

    protected fun setupIsChild(
        profile: Profile,
        switch: SwitchCompat,
        viewModel: AbstractProfileViewModel
    ) {
        logger.d(LOG_TAG, "setupIsChild :: isChild=" + profile.isChild)
        // The switch is set before the listener is attached so that showing the stored value does
        // not open the confirmation popup.
        switch.isChecked = profile.isChild
        switch.setOnCheckedChangeListener { _, isChecked: Boolean ->
            logger.d(LOG_TAG, "setupIsChild :: setOnCheckedChangeListener :: isChild=$isChecked")
            // Turning child mode on waits for confirmation and does not touch the view model until
            // then; turning it off is applied at once.
            if (isChecked) {
                (confirmationPopup ?: createChildConfirmationPopup(switch, viewModel)).show()
            } else {
                viewModel.setIsChild(isChecked)
            }
        }
    }

    /**
     * The popup has an empty title; confirming sets the child flag, while closing or cancelling
     * sets it false and unchecks the switch, which fires the switch listener again with false.
     */
    private fun createChildConfirmationPopup(
        switch: SwitchCompat,
        viewModel: AbstractProfileViewModel
    ): Popup =
        popupFactory.createPopupConfirmation(
            this, "",
            viewModel.adultToChildMessageBody,
            getString(R.string.profile_child_confirmation_button),
            View.OnClickListener { viewModel.setIsChild(true) },
            getString(R.string.popup_close),
            View.OnClickListener {
                viewModel.setIsChild(false)
                switch.isChecked = false
            },
            DialogInterface.OnCancelListener {
                viewModel.setIsChild(false)
                switch.isChecked = false
            })

    protected fun setupDownloadBitrate(textView: TextView, viewModel: AbstractProfileViewModel) {
        logger.d(LOG_TAG, "setupDownloadBitrate")
        // With an empty bitrate list no observer is registered, so the text view keeps its
        // existing text and gets no click handler.
        val list: List<DownloadBitrate> = viewModel.downloadBitrateHolder.list
        if (list.isNotEmpty()) {
            viewModel.downloadBitrateKeyLiveData.observe(this,
                object : Observer<String> {
                    override fun onChanged(downloadBitrateKey: String) {
                        // look for the selected position and set it to the text view
                        val downloadBitrateKeys = DownloadBitrateKeys.fromKey(downloadBitrateKey)
                        var selectedPosition = 0
                        for (i in list.indices) {
                            if (downloadBitrateKeys.key == list[i].key) {
                                // Example: with list keys [low, mid, high] and a stored key that
                                // maps to "mid", the loop stops at i = 1 and the label of list[1]
                                // is shown.
                                selectedPosition = i
                                break
                            }
                        }
                        logger.d(LOG_TAG, "setupDownloadBitrate :: selectedPosition=$selectedPosition")
                        // Set the label of the selected downloadBitrate
                        textView.text = list[selectedPosition].label
                        // Click listener on the textView
                        textView.setOnClickListener {
                            // The popup opens with the current position highlighted; a selection
                            // only updates the view model, and the label changes when
                            // downloadBitrateKeyLiveData emits the new key.
                            popupFactory.createPopupDownloadBitrate(
                                this@AbstractProfileActivity,
                                getString(R.string.download_quality_settings_title),
                                list, selectedPosition, object : DownloadBitrateDialogListener {
                                override fun onSelect(selected: DownloadBitrate) {
                                    // Update the user profile value
                                    viewModel.setDownloadBitrateKey(selected.key)
                                }
                            }).show()
                        }
                    }
                })
        }
    }

    protected fun setupAllowDownloadWithMobileDataSwitch(
        profile: Profile,
        switch: SwitchCompat,
        viewModel: AbstractProfileViewModel
    ) {
        // Without a SIM the switch is shown checked, no listener is attached and its enabled state
        // is left as it was.
        val hasSimCard = connectivityManager.isSimCardPresent
        logger.d(LOG_TAG, "setupAllowDownloadWithMobileDataSwitch :: allowDownloadWithMobileData=" + profile.allowDownloadWithMobileData +
                ", hasSimCard=" + hasSimCard)
        if (!hasSimCard) {
            switch.isChecked = true
        } else {
            // The switch is inverted against the profile flag: allowDownloadWithMobileData = true
            // shows it unchecked, and checking it calls setAllowDownloadWithMobileData(false).
            switch.isChecked = !profile.allowDownloadWithMobileData
            switch.isEnabled = true
            switch.setOnCheckedChangeListener { _, isChecked ->
                logger.d(LOG_TAG, "setupAllowDownloadWithMobileDataSwitch :: setOnCheckedChangeListener :: allowDownloadWithMobileData=$isChecked")
                viewModel.setAllowDownloadWithMobileData(!isChecked)
            }
        }
    }

    protected fun setupAllowDownloadOnSdCardSwitch(
        profile: Profile,
        switch: SwitchCompat,
        description: TextView,
        viewModel: AbstractProfileViewModel
    ) {
        val isExternalStorageAvailable = storageHelper.isExternalStorageAvailable()
        logger.d(LOG_TAG, "setupAllowDownloadOnSdCardSwitch :: allowDownloadOnSdCard=" + profile.allowDownloadOnSdCard +
                ", isExternalStorageAvailable=" + isExternalStorageAvailable)

        // Without external storage the switch is forced off and disabled, no listener is attached
        // and the description text is left unchanged.
        if (!isExternalStorageAvailable) {
            switch.isChecked = false
            switch.isEnabled = false
        } else {
            // The description is first set from the stored flag and then kept in step with the
            // switch by the listener below.
            switch.isChecked = profile.allowDownloadOnSdCard
            switch.isEnabled = true
            if (profile.allowDownloadOnSdCard) {
                description.text = getString(R.string.storage_settings_description_on)
            } else {
                description.text = getString(R.string.storage_settings_description_off)
            }
            switch.setOnCheckedChangeListener { _, isChecked ->
                logger.d(LOG_TAG, "setupAllowDownloadOnSdCardSwitch :: setOnCheckedChangeListener :: allowDownloadOnSdCard=$isChecked")
                // The view model is updated before the description, on every toggle, including
                // toggles back to the stored value.
                viewModel.setAllowDownloadOnSdCard(isChecked)

                if (isChecked) {
                    description.text = getString(R.string.storage_settings_description_on)
                } else {
                    description.text = getString(R.string.storage_settings_description_off)
                }
            }
        }
    }

    protected fun setupForceSdQualitySwitch(switch: SwitchCompat, viewModel: AbstractProfileViewModel) {
        // The starting value comes from the view model's forceSdQuality rather than from a
        // Profile; each toggle passes the locale use case along with the new value.
        switch.isChecked = viewModel.forceSdQuality
        switch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setForceSdQuality(isChecked,
                profileUseCasesHolder.setLocaleForceSdQualityUseCase)
        }
    }

    /**
     * Subclasses apply the chosen avatar; the id is empty when the avatar result carried no id.
     */
    abstract fun updateAvatar(avatarId: String)
}
