/*
 * Returns the new-favourite never-show-again flag, as the Boolean produced by the use case's
 * execute call.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase

class NeverShowAgainAction(
    private val useCase: GetNewFavouriteNeverShowAgainUseCase,
) {

    suspend operator fun invoke(): Boolean = useCase.execute()
}
