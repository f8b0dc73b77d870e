/*
 * Picks the screen to open after sign-in from the user's profile list. execute takes two flags
 * from the first profile and then branches on the list size: no profile leads to profile creation.
 * With one or more profiles, it may try to select again the profile id stored through
 * UserRepository, by way of SelectProfileUseCase. A Success result leads to deeplink routing;
 * every other path ends on profile selection.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.coroutineScope

class RouteProfilesUseCase(private val userRepository: UserRepository,
                           private val selectProfileUseCase: SelectProfileUseCase,
                           private val logger: Logger) {
    suspend fun execute(platforms: Platforms, appVersion: String, profiles: List<Profile>): Destination {
        // Both flags are read from the first profile only, and an empty list sets both to false.
        // The one-profile branch passes the first as isExternal.
        val orangeProfile = if (profiles.isNotEmpty()) profiles[0].isOrangeProfile else false
        // A profile counts as migrated when its externalId is non-empty.
        val isMigrated = if (profiles.isNotEmpty()) profiles[0].externalId.isNotEmpty() else false
        return when (profiles.size) {
            0 -> {
                userHasNoProfile()
            }
            1 -> {
                userHasOneProfile(platforms, appVersion, profiles[0], orangeProfile, isMigrated)
            }
            else -> {
                userHasMoreThanOneProfile(platforms, appVersion, orangeProfile, isMigrated)
            }
        }
    }

    private fun userHasNoProfile(): Destination = Destination.ProfileCreationDestination()

    internal suspend fun userHasOneProfile(platforms: Platforms,
                                           appVersion: String,
                                           onlyProfile: Profile,
                                           isExternal: Boolean,
                                           isMigrated: Boolean): Destination = coroutineScope {
        // The generic profile always goes through profile selection
        if (onlyProfile.profileId == "generic_ocs") {
            return@coroutineScope Destination.ProfileSelectionDestination(isExternal, isMigrated, true, "")
        }
        // An empty stored id means nothing was selected before. In that case the only profile's
        // own id is selected instead, with the last argument true.
        val localeProfile = userRepository.getLocaleSelectedProfileId()
        val result = if(localeProfile != "") {
            selectProfileUseCase.execute(platforms, appVersion, localeProfile, false)
        } else {
            selectProfileUseCase.execute(platforms, appVersion, onlyProfile.profileId, true)
        }
        // Any output other than Success, whichever id was tried, falls back to profile selection.
        when(result) {
            is Output.Success -> {
                Destination.RouteDeeplinksDestination()
            }
            else -> {
                Destination.ProfileSelectionDestination(isExternal, isMigrated, true, "")
            }
        }
    }

    internal suspend fun userHasMoreThanOneProfile(platforms: Platforms, appVersion: String, isExternal: Boolean, isMigrated: Boolean): Destination = coroutineScope {
        // Only ANDROID_PHONE tries to select the stored profile again. Every other platform always
        // goes to profile selection when there are several profiles.
        if (platforms != Platforms.ANDROID_PHONE) {
            return@coroutineScope Destination.ProfileSelectionDestination(isExternal, isMigrated, true, "")
        }
        val profileId = userRepository.getLocaleSelectedProfileId()
        // With several profiles and no stored id, there is no single profile to pick, so the user
        // chooses.
        if(profileId == "") {
            return@coroutineScope Destination.ProfileSelectionDestination(isExternal, isMigrated, true, "")
        }
        val result = selectProfileUseCase.execute(platforms, appVersion, profileId, false)
        when(result) {
            is Output.Success -> {
                Destination.RouteDeeplinksDestination()
            }
            else -> {
                Destination.ProfileSelectionDestination(isExternal, isMigrated, true, "")
            }
        }
    }
}
