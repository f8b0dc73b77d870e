/*
 * Calls the select-profile use case with the view model's platforms, a fixed string literal and
 * the profile's id, returning the use case's Output unchanged.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output

suspend fun AbstractProfileViewModel.selectProfileOutput(
    selectProfileUseCase: SelectProfileUseCase,
    profile: Profile
): Output<Profile> = selectProfileUseCase.execute(platforms, "2.4.6", profile.profileId)
