/*
 * Returns the HighRightIconsHolder assigned to its public field; while the field is null, each
 * call builds a new one that is never stored.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class HighRightIconsRepositoryImpl(
) : HighRightIconsRepository {

    var highRightIconsHolder: HighRightIconsHolder? = null

    override suspend fun getHighRightIconsHolder(): HighRightIconsHolder {
        return highRightIconsHolder ?: HighRightIconsHolder()
    }
}
