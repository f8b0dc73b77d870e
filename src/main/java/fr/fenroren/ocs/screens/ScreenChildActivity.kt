package fr.fenroren.ocs.screens

/**
 * Activity with a the main navigation used by the screen for childs.
 */
class ScreenChildActivity : AbstractScreenActivity() {
    private val LOG_TAG = ScreenChildActivity::class.java.name

    override val contentViewId = R.layout.activity_screen_children

    /**
     * The children's screen opens navigation on the children's home destination.
     */
    override val startDestinationId = R.id.navigation_home_children
}
