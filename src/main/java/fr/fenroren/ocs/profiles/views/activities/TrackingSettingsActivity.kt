/*
 * Screen where the user accepts or declines tracking and saves the choice. onStart asks the view
 * model to init its live data. Each emission observed in onCreate decides whether leaving is
 * allowed, rewires the back, save and help buttons, and restores the radio buttons.
 * lastSelectedRadioButtonId is shared by initUI, the radio listener and the save click, so a pick
 * made before a later emission is kept.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.TrackingSettingsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TrackingSettingsActivity : AbstractActivity() {
    private val trackingSettingsViewModel: TrackingSettingsViewModel by viewModel()
    private val backButton: View by bind(R.id.include_layout_button_back)
    private val radioGroup: RadioGroup by bind(R.id.tracking_radio_group)
    private val saveButton: View by bind(R.id.tracking_save_button)
    private val helpButton: View by bind(R.id.tracking_help_button)
    /**
     * Copied from trackingAnswered on each emission; it gates both the on-screen back button and
     * the system back key.
     */
    private var canGoBack: Boolean = true
    /**
     * -1 means nothing picked yet; otherwise it holds the id of the checked radio button, which
     * decides what save sends.
     */
    private var lastSelectedRadioButtonId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_settings)
        observeTrackingSettingsData()
    }

    private fun observeTrackingSettingsData() {
        // May fire several times, for instance after each onStart; every pass rebinds all
        // listeners from the latest data.
        trackingSettingsViewModel.trackingSettingsLiveData.observe(this) {
            canGoBack = it.trackingAnswered
            setupBackButton()
            setupSaveButton()
            setupHelpButton(it.helpUrl)
            initUI(it.trackingAnswered, it.trackingEnabled)
        }
    }

    override fun onStart() {
        super.onStart()
        trackingSettingsViewModel.initLiveDatas()
    }

    private fun setupBackButton() {
        if (canGoBack) {
            backButton.visibility = View.VISIBLE
            backButton.setOnClickListener { finish() }
        } else {
            // Leaving is not allowed until the tracking choice has been answered
            backButton.visibility = View.INVISIBLE
            // Replaces the finish listener that an earlier emission may have installed.
            backButton.setOnClickListener { }
        }
    }

    private fun setupSaveButton() {
        saveButton.setOnClickListener {
            // Any id other than the accept button, including -1, saves a refusal.
            val trackingAccepted = lastSelectedRadioButtonId == R.id.tracking_radio_accept
            trackingSettingsViewModel.saveTrackingPreferences(trackingAccepted)
            finish()
        }
    }

    private fun setupHelpButton(helpUrl: String) {
        helpButton.setOnClickListener {
            // An empty URL turns the tap into a no-op.
            if (helpUrl.isNotEmpty()) {
                startActivity(Actions.openNativeBrowser(helpUrl))
            }
        }
    }

    private fun initUI(
        trackingAnswered: Boolean,
        trackingEnabled: Boolean,
    ) {
        if (!trackingAnswered) {
            // Unanswered and no pick: nothing is checked and save stays dimmed until the user
            // chooses.
            if (lastSelectedRadioButtonId == -1) {
                radioGroup.clearCheck()
                saveButton.isEnabled = false
                saveButton.alpha = 0.6f
            } else {
                radioGroup.check(lastSelectedRadioButtonId)
                saveButton.isEnabled = true
                saveButton.alpha = 1.0f
            }
        } else {
            saveButton.isEnabled = true
            saveButton.alpha = 1.0f
            // Kept as the pick too, so saving without touching keeps the answer given.
            if (lastSelectedRadioButtonId == -1) {
                // Example: answered with trackingEnabled false and no pick gives the decline id,
                // so tapping save right away sends false.
                lastSelectedRadioButtonId = if (trackingEnabled) R.id.tracking_radio_accept else R.id.tracking_radio_decline
            }
            radioGroup.check(lastSelectedRadioButtonId)
        }
        // Any later check change enables save and records the new id as the pick.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            saveButton.isEnabled = true
            saveButton.alpha = 1.0f
            lastSelectedRadioButtonId = checkedId
        }
    }

    override fun onBackPressed() {
        // While unanswered, the back key is swallowed, so the screen closes only through save.
        if (canGoBack) {
            super.onBackPressed()
        }
    }
}
