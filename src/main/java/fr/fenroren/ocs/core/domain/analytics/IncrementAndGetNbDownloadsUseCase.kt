/*
 * Counts downloads by reading the stored download counter, adding one, saving the result and
 * returning it, so a stored 4 becomes 5.
 */
package fr.fenroren.ocs.core.domain.analytics

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper

class IncrementAndGetNbDownloadsUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper
) {
    fun execute(): Int =
        sharedPrefsHelper.airshipNbDownloads.plus(1).also {
            sharedPrefsHelper.airshipNbDownloads = it
        }

}
