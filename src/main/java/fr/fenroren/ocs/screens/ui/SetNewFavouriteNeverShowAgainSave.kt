package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.popups.SetNewFavouriteNeverShowAgainUseCase

/**
 * Enregistre la préférence pour ne plus afficher la popup.
 * @param setNewFavouriteNeverShowAgainUseCase Le cas d'utilisation pour sauver la préférence
 * @param neverShowAgain indique si la popup ne doit plus être affichée
 */
internal suspend fun AbstractContentDetailViewModel.saveNewFavouriteNeverShowAgain(
    setNewFavouriteNeverShowAgainUseCase: SetNewFavouriteNeverShowAgainUseCase,
    neverShowAgain: Boolean
) {
    // This runs on the caller's context. setNewFavouriteNeverShowAgain is the variant that moves
    // it onto ioScope.
    setNewFavouriteNeverShowAgainUseCase.execute(neverShowAgain)
}
