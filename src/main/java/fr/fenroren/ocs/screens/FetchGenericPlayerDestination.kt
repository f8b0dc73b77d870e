/*
 * Asks the model's content destination use case to resolve a detail link, passing its platforms.
 */
package fr.fenroren.ocs.screens

internal suspend fun fetchGenericPlayerDestination(model: ScreenViewModel, detailLink: String) =
    model.fetchContentDestinationUseCase.execute(detailLink, model.platforms, "2.4.6")
