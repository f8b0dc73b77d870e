/*
 * Fetches the avatars holder, then asks it for the Int resource id of the given avatar id.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase

suspend fun avatarResourceId(
    getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    avatarId: String
): Int = getAvatarsHolderUseCase.execute().getAvatarResourceId(avatarId)
