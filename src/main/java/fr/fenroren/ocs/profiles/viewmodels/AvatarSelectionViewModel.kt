package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.models.AvatarsHolder
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AvatarSelectionViewModel(
    appDispatcher: AppDispatchers,
    platforms: Platforms,
    private val getAvatarsHolderUseCase: GetAvatarsHolderUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatcher, platforms, trackingManagerUtils) {
    private val _avatarsHolderLiveData = MutableLiveData<AvatarsHolder>()
    /**
     * Exposed read-only so only this view model publishes avatars.
     */
    val avatarsHolderLiveData: LiveData<AvatarsHolder>
        get() = _avatarsHolderLiveData

    private val _avatarSelectedIdLiveData = MutableLiveData<String>()
    /**
     * Exposed read-only so only this view model changes the selection.
     */
    val avatarSelectedIdLiveData: LiveData<String>
        get() = _avatarSelectedIdLiveData

    private val LOG_TAG = AvatarSelectionViewModel::class.java.name

    //In mobile mode number of columns is 3
    //In tablet mode number of columns is 6
    val numberOfColumns: Int
        get() = when (platforms) {
            // Only ANDROID_TABLET gets 6 columns; every other platform gets 3.
            Platforms.ANDROID_TABLET -> 6
            else -> 3
        }

    fun initAvatarsHolderLiveData() {
        //load the avatars holder on the IO scope and publish it on the main scope
        mainScope.launch {
            val avatarsHoldersResponse = ioScope.async {
                getAvatarsHolderUseCase.execute()
            }.await()
            // LiveData.value may only be set on the main thread, so the result is awaited here
            // rather than posted from the IO scope.
            _avatarsHolderLiveData.value = avatarsHoldersResponse
        }
    }

    fun setSelectedAvatar(avatarId: String?) {
        //publish the given avatar id, or the default one when none is given
        mainScope.launch {
            val defaultAvatarId = ioScope.async {
                getAvatarsHolderUseCase.execute().defaultAvatarId
            }.await()
            // A null avatarId falls back to the holder's default id, so the holder is loaded on
            // every call.
            _avatarSelectedIdLiveData.value = avatarId ?: defaultAvatarId
        }
    }
}
