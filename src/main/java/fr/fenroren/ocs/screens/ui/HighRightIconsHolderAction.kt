/*
 * Forwards each call to the high-right icons holder use case and returns its execute result
 * unchanged.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase

class HighRightIconsHolderAction(
    private val useCase: GetHighRightIconsHolderUseCase,
) {

    suspend operator fun invoke() = useCase.execute()
}
