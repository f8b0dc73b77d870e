package fr.fenroren.ocs.screens

import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.async

/**
 * Fetches the destination of the given content url, then redirects to its detail content
 * or publishes the url as an error.
 */
internal suspend fun loadDetailContentRedirect(model: ScreenViewModel, url: String) {
    val output = model.ioScope.async {
        model.fetchContentDestinationUseCase.execute(url, model.platforms, "2.4.6")
    }.await()
    // On error the requested url itself is published; this runs after await, so the caller must be
    // on the main thread.
    when (output) {
        is Output.Error -> model._errorUrlLiveData.value = url
        is Output.Success -> model.redirectToDetailContent(output)
    }
}
