/*
 * Runs the profile update on ioScope with the view model's platforms, a fixed string literal, the
 * given download supervisor and trackingManager, then stores the awaited output in
 * _putProfileLiveData.
 */
package fr.fenroren.ocs.profiles.viewmodels

import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import kotlinx.coroutines.async

/**
 * Pushes a profile through the [PutProfileUseCase]
 * and assigns the output to [AbstractProfileViewModel._putProfileLiveData].
 * */
internal suspend fun AbstractProfileViewModel.putProfile(
    putProfileUseCase: PutProfileUseCase,
    profile: Profile,
    ocsDownloadSupervisor: OcsDownloadSupervisor
) {
    val output = ioScope.async {
        putProfileUseCase.execute(
            platforms,
            "2.4.6",
            profile,
            ocsDownloadSupervisor,
            trackingManager
        )
    }.await()
    // The output is assigned without any success check, so observers receive every outcome and
    // must inspect it themselves.
    _putProfileLiveData.value = output
}
