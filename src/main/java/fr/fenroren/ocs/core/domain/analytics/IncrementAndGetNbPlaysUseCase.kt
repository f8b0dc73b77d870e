/*
 * Counts plays by reading the stored play counter, adding one, saving the result and returning it,
 * so a stored 0 becomes 1.
 */
package fr.fenroren.ocs.core.domain.analytics

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper

class IncrementAndGetNbPlaysUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper
) {
    fun execute(): Int =
        sharedPrefsHelper.airshipNbPlays.plus(1).also {
            sharedPrefsHelper.airshipNbPlays = it
        }

}
