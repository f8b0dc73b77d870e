/*
 * Runs the profile and route fetch on the IO scope and publishes its result.
 */
package fr.fenroren.ocs.screens

import kotlinx.coroutines.async

class FetchLocaleProfilesTask(
    private val viewModel: ScreenViewModel
) {

    suspend fun run() {
        // The value is set after await resumes in the caller's context, so call this from the main
        // thread.
        viewModel._fetchProfilesLiveData.value = viewModel.ioScope.async() {
            viewModel.fetchProfilesAndRouteUseCase.execute(
                viewModel.platforms,
                "2.4.6",
                viewModel.trackingManager
            )
        }.await()
    }

}
