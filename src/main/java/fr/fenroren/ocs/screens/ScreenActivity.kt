package fr.fenroren.ocs.screens

/**
 * Activity with a the main navigation used by the screen.
 */
class ScreenActivity : AbstractScreenActivity() {
    private val LOG_TAG = ScreenActivity::class.java.name

    override val contentViewId = R.layout.activity_screen

    /**
     * Navigation for this screen opens on the replay destination.
     */
    override val startDestinationId = R.id.navigation_replay
}
