/*
 * Forwards each call to the high-left icons holder use case and returns its execute result
 * unchanged.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase

class HighLeftIconsHolderAction(
    private val useCase: GetHighLeftIconsHolderUseCase,
) {

    suspend operator fun invoke() = useCase.execute()
}
