/*
 * Groups eleven profile-related use cases into one object, so a consumer can take them all through
 * a single constructor parameter. The holder has no logic or state beyond these references, and
 * each one is a public read-only property.
 */
package fr.fenroren.ocs.profiles.models

import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.core.domain.configurations.GetDownloadBitrateUseCase
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.providers.GetCurrentProviderUseCase
import fr.fenroren.ocs.core.domain.providers.GetOttAccountUrlUseCase

/**
 * Every property is a val set only through the constructor, so the group of use cases cannot
 * change for the holder's lifetime. Adding a use case means adding a constructor parameter and
 * updating every place that builds the holder.
 */
class ProfileUseCasesHolder(
    val getDownloadBitrateUseCase: GetDownloadBitrateUseCase,
    val getExternalLinksUseCase: GetExternalLinksUseCase,
    val getCurrentProviderUseCase: GetCurrentProviderUseCase,
    val putProfileUseCase: PutProfileUseCase,
    val selectProfileUseCase: SelectProfileUseCase,
    val getOttAccountUrlUseCase: GetOttAccountUrlUseCase,
    val getMessageUseCase: GetMessageUseCase,
    val getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    val getDefaultDestinationUseCase: GetDefaultDestinationUseCase,
    val getLocaleForceSdQualityUseCase: GetLocaleForceSdQualityUseCase,
    val setLocaleForceSdQualityUseCase: SetLocaleForceSdQualityUseCase
)
