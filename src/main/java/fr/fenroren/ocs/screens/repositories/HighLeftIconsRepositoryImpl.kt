/*
 * Returns the HighLeftIconsHolder assigned to its public field; while the field is null, each call
 * builds a new one that is never stored.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

class HighLeftIconsRepositoryImpl(
) : HighLeftIconsRepository {

    var highLeftIconsHolder: HighLeftIconsHolder? = null

    override suspend fun getHighLeftIconsHolder(): HighLeftIconsHolder {
        return highLeftIconsHolder ?: HighLeftIconsHolder()
    }
}
