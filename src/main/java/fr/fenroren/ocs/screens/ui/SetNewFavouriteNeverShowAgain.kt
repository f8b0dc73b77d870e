package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.popups.SetNewFavouriteNeverShowAgainUseCase
import kotlinx.coroutines.async

/**
 * Enregistre, sur [ioScope], la préférence pour ne plus afficher la popup.
 * @param setNewFavouriteNeverShowAgainUseCase Le cas d'utilisation pour sauver la préférence
 * @param neverShowAgain indique si la popup ne doit plus être affichée
 */
internal suspend fun AbstractContentDetailViewModel.setNewFavouriteNeverShowAgain(
    setNewFavouriteNeverShowAgainUseCase: SetNewFavouriteNeverShowAgainUseCase,
    neverShowAgain: Boolean
) {
    // The caller suspends until the preference is saved, and await rethrows any failure raised by
    // the use case.
    ioScope.async { saveNewFavouriteNeverShowAgain(setNewFavouriteNeverShowAgainUseCase, neverShowAgain) }.await()
}
