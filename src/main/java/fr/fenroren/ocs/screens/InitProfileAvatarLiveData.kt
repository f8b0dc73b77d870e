package fr.fenroren.ocs.screens

import android.widget.ImageView

import fr.fenroren.ocs.core.models.profiles.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Prepare the [AvatarResourceIdResult] live data and the [AvatarUrlResult] live data from the input [Profile]
 */
internal suspend fun CoroutineScope.initProfileAvatarLiveData(viewModel: ScreenViewModel,
                                                             profile : Profile,
                                                             imageViewToUse : ImageView) {
    // Non-Orange profiles always resolve a local resource from avatarId and never use avatarUrl.
    if (!profile.isOrangeProfile) {
        // Set it as local avatar resource and retrieve it from GetAvatarsHolderUseCase
        val avatarResourceId = viewModel.ioScope.async {
            // The lookup runs in ioScope; await suspends this caller until it finishes, so the
            // live data below is set from the caller's context.
            viewModel.getAvatarsHolderUseCase.execute().getAvatarResourceId(profile.avatarId)
        }.await()
        viewModel._avatarResourceIdToDisplayLiveData.value =
                ScreenViewModel.AvatarResourceIdResult(avatarResourceId, imageViewToUse)
    } else {
        // Set it as remote avatar URL
        if (profile.avatarUrl.isNotEmpty()) {
            viewModel._avatarUrlToDisplayLiveData.value =
                    ScreenViewModel.AvatarUrlResult(profile.avatarUrl, imageViewToUse)
        }
        // Avatar url is empty, set the default avatar
        else {
            // An Orange profile with an empty URL falls back to the default avatar resource
            // instead of leaving the avatar unset.
            val avatarResourceId = viewModel.ioScope.async {
                viewModel.getAvatarsHolderUseCase.execute().getAvatarResourceId(
                        viewModel.getAvatarsHolderUseCase.execute().defaultAvatarId)
            }.await()
            viewModel._avatarResourceIdToDisplayLiveData.value =
                    ScreenViewModel.AvatarResourceIdResult(avatarResourceId, imageViewToUse)
        }
    }
}
