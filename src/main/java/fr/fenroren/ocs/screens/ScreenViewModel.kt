package fr.fenroren.ocs.screens

import android.widget.ImageView
import androidx.lifecycle.ViewModel
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import kotlinx.coroutines.async
import org.koin.core.KoinComponent

abstract class ScreenViewModel : ViewModel(),
    KoinComponent {

    /**
     * Resolves detailLink's destination, then plays the content directly when it is playable,
     * otherwise opens its detail page. Series and magazine pages check playability for contentId,
     * unitary pages for the page alone.
     */
    private suspend fun requestGenericPlayerDestination(
        detailLink: String,
        contentUseCasesHolder: ContentUseCasesHolder,
        contentId: String
    ) {
        when (val outputResult = ioScope.async { contentDestinationResultOutput(this) }.await()) {
            is Output.Success -> {
                // Assumes every Success from this lookup carries a
                // FetchContentDestinationUseCase.Result; any other payload throws
                // ClassCastException here.
                val useCaseResult = outputResult.result as FetchContentDestinationUseCase.Result
                when (val contentPage = useCaseResult.contentPage) {
                    is ContentPage.UnitaryPage -> {
                        if (isPlayable(contentPage)) {
                            playUnitaryContent(
                                detailLink,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForUnitaryUseCase
                            )
                        } else {
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.SeriesPage -> {
                        if (isPlayable(contentPage, contentId)) {
                            playSeriesContent(
                                detailLink,
                                contentId,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForSeriesUseCase
                            )
                        } else {
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.MagazinePage -> {
                        if (isPlayable(contentPage, contentId)) {
                            playMagazineContent(
                                detailLink,
                                contentId,
                                contentPage.content,
                                contentUseCasesHolder.playContentUseCase,
                                contentUseCasesHolder.createPlaylistForMagazineUseCase
                            )
                        } else {
                            redirectToDetailContent(outputResult)
                        }
                    }
                    is ContentPage.ContentsList -> {
                        // Lists are never played directly.
                        redirectToDetailContent(outputResult)
                    }
                    else -> {
                        // Other page types are only logged: no navigation happens and no error is
                        // posted.
                        logger.e(LOG_TAG, "requestGenericPlayerDestination :: Content type not handled :: ${contentPage::class.java}")
                    }
                }
            }
            is Output.Error -> {
                // LiveData.setValue must run on the main thread, so this requires the caller to
                // resume there after await.
                _errorUrlLiveData.value = detailLink
            }
        }
    }

    private suspend fun updateAvatarToDisplay(imageView: ImageView) {
        val authenticated = ioScope.async {
            getAuthStatusUseCase.execute(getPlatforms())
        }.await()
        if (authenticated) {
            logger.d(LOG_TAG, "updateAvatarToDisplay:: user authenticated")
            // Any non-Success output, not only "no profile selected", falls back to
            // fetchLocaleProfiles.
            ioScope.async {
                when (val outputResult = getSelectedProfileUseCase.execute()) {
                    is Output.Success -> {
                        val profile = outputResult.result as Profile
                        initProfileAvatarLiveData(profile, imageView)
                    }
                    else -> {
                        logger.d(LOG_TAG, "updateAvatarToDisplay:: authenticated but no profile selected")
                        fetchLocaleProfiles()
                    }
                }
            }.await()
        } else {
            logger.d(LOG_TAG, "updateAvatarToDisplay:: user NOT authenticated")
            // Unauthenticated users always get the placeholder; no profile is looked up. setValue,
            // so this must run on the main thread.
            _avatarResourceIdToDisplayLiveData.value = ScreenViewModel.AvatarResourceIdResult(R.drawable.ic_avatar_placeholder_24, imageView)
        }
    }
}
