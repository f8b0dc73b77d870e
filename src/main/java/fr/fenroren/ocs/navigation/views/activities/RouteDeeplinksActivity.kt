/*
 * Routes an incoming deep link by observing the view model's destination, opening it through
 * Actions.openDestination, then closing itself; routing is triggered only after the observer is
 * attached.
 */
package fr.fenroren.ocs.navigation.views.activities

import android.os.Bundle
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.navigation.viewmodels.RouteDeeplinksViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class RouteDeeplinksActivity : AbstractActivity() {
    private val LOG_TAG = RouteDeeplinksActivity::class.java.name

    private val routeDeeplinksViewModel: RouteDeeplinksViewModel by viewModel()

    private val logger = get<Logger>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.d(LOG_TAG, "onCreate")

        // The observer is bound to this activity's lifecycle, and each emitted destination starts
        // one activity.
        routeDeeplinksViewModel.startRoutingLiveData.observe(this){
            logger.d(LOG_TAG, "routing to ${it::class.java.name}")
            startActivity(Actions.openDestination(this, it))
            // Removes this routing screen from the back stack once the destination is launched.
            finish()
        }

        routeDeeplinksViewModel.handleStartRouting()
    }
}
