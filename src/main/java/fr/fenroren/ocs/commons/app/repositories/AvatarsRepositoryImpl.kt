/*
 * Lazily creates an AvatarsHolder on the first call and returns that same cached instance on every
 * later call to this repository.
 */
package fr.fenroren.ocs.commons.app.repositories

import fr.fenroren.ocs.commons.app.models.AvatarsHolder

class AvatarsRepositoryImpl : AvatarsRepository {

    private var avatarsHolder: AvatarsHolder? = null

    override suspend fun getAvatarsHolder(): AvatarsHolder {
        return avatarsHolder ?: run {
            AvatarsHolder().also { avatarsHolder = it }
        }
    }
}
