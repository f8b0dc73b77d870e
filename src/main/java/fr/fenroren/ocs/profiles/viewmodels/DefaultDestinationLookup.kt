package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase

/**
 * Fetches the default destination for the current platforms.
 * */
internal suspend fun AbstractProfileViewModel.getDefaultDestination(
    getDefaultDestinationUseCase: GetDefaultDestinationUseCase
) =
    getDefaultDestinationUseCase.execute(
        platforms
    )
