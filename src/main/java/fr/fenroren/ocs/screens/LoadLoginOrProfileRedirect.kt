package fr.fenroren.ocs.screens

import kotlinx.coroutines.async

/**
 * Resolves the login or profile destination and publishes it.
 */
internal suspend fun loadLoginOrProfileRedirect(model: ScreenViewModel) {
    val output = model.ioScope.async {
        model.redirectToLoginOrProfileUseCase.execute(model.platforms)
    }.await()
    // The output is published unchecked, on the caller's thread, which LiveData requires to be
    // main.
    model._loginOrProfileLiveData.value = output
}
