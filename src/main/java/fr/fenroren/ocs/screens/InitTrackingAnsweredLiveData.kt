package fr.fenroren.ocs.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Prepare and set the [_trackingAnsweredLiveData]
 */
internal suspend fun CoroutineScope.initTrackingAnsweredLiveData(viewModel: ScreenViewModel) {
    // An earlier answer counts only while it has not expired; an expired answer is reset and
    // reported as unanswered.
    val trackingAnswered = viewModel.ioScope.async {
        // Check if the user already answered about tracking
        if (viewModel.getTrackingAnsweredUseCase.execute()) {
            // Check if the tracking answer has expired
            if (viewModel.getTrackingExpiredUseCase.execute()) {
                // Clear tracking consent
                viewModel.resetTrackingUseCase.execute()
                false
            } else {
                true
            }
        } else {
            false
        }
    }.await()

    // Set the prepared result
    viewModel._trackingAnsweredLiveData.value = trackingAnswered
}
