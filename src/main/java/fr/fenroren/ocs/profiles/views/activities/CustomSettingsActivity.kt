/*
 * Shows a screen for switching environments: it fills three labels with the current environment
 * and its toggle target from CustomSettingsViewModel. A click on the content layout asks the view
 * model to toggle, passing an OcsPlayerSupervisor tied to this activity. The observer registered
 * in onCreate reacts to each Destination the view model publishes by starting the activity that
 * Actions.openDestination builds for it. Labels and the click listener are set in onStart, so they
 * are refreshed every time the activity becomes visible again.
 */
package fr.fenroren.ocs.profiles.views.activities

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.bind
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.profiles.R
import fr.fenroren.ocs.profiles.viewmodels.CustomSettingsViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class CustomSettingsActivity : AbstractActivity() {

    private val LOG_TAG = CustomSettingsActivity::class.java.name
    private val logger: Logger = get()
    private val customSettingsViewModel: CustomSettingsViewModel by viewModel()
    /**
     * Created once with this activity at construction and reused for every toggle click.
     */
    private val ocsPlayerSupervisor = OcsPlayerSupervisor(this)
    private val switchEnvironmentLabel by bind<TextView>(R.id.custom_settings_switch_environment_label)
    private val sourceEnvironmentLabel by bind<FontTextView>(R.id.label_source_environment)
    private val destinationEnvironmentLabel by bind<FontTextView>(R.id.label_destination_environment)
    private val contentLayout by bind<LinearLayoutCompat>(R.id.content_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bound views are first read in onStart, which runs after this layout is set.
        setContentView(R.layout.activity_custom_settings)
        // Registering here, with the activity as lifecycle owner, adds one observer per activity
        // instance, and LiveData delivers to it only while the activity is active.
        observesEnvironment()
    }

    override fun onStart() {
        super.onStart()
        setupSwitchEnvironmentButton()
    }

    override fun onDestroy() {
        logger.d(LOG_TAG, "onDestroy")
        super.onDestroy()
    }

    private fun observesEnvironment() {
        this.customSettingsViewModel.environmentLiveData.observe(
            this,
            Observer<Destination> {
                val context: Context = this
                // Each published Destination starts a new activity, and this one is not finished,
                // so it stays on the back stack.
                this.startActivity(Actions.openDestination(context, it))
            }
        )
    }

    private fun setupSwitchEnvironmentButton() {
        // The base string is a format pattern whose placeholder receives the current environment
        // name.
        val switchEnvironmentLabelText = String.format(
            getString(R.string.switch_environment_label_base_string),
            this.customSettingsViewModel.getCurrentEnvironment()
        )
        this.switchEnvironmentLabel.text = switchEnvironmentLabelText
        this.sourceEnvironmentLabel.text =
            this.customSettingsViewModel.getCurrentEnvironment()
        this.destinationEnvironmentLabel.text =
            this.customSettingsViewModel.getToggleTargetEnvironment().value

        // The whole content layout acts as the switch button, and each onStart replaces the
        // previous listener.
        this.contentLayout.setOnClickListener {
            logger.d(LOG_TAG, "switchEnvironmentButton on click")
            this.customSettingsViewModel.toggleEnvironment(ocsPlayerSupervisor)
        }
    }
}
