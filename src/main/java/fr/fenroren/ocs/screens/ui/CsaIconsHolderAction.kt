/*
 * Forwards each call to the CSA icons holder use case and returns its execute result.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.screens.domain.GetCsaIconsHolderUseCase

class CsaIconsHolderAction(
    private val useCase: GetCsaIconsHolderUseCase,
) {

    suspend operator fun invoke() = useCase.execute()
}
