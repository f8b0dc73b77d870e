package fr.fenroren.ocs.commons.app

import android.content.Context
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers

/**
 * The real collaborators of the shared view models, on the device's shared preferences. Both
 * dispatchers are Unconfined, so every launch runs to its end before the call returns.
 */
class CommonsTestGraph(val context: Context) {
    val logger = Logger()
    val sharedPrefsHelper = SharedPrefsHelper(context.getSharedPreferences("commons.test.prefs", Context.MODE_PRIVATE))
    val userRepository: UserRepository = UserRepositoryImpl(sharedPrefsHelper, logger)
    val getAuthStatusUseCase = GetAuthStatusUseCase(userRepository, logger)
    val getSelectedProfileUseCase =
        GetSelectedProfileUseCase(GetSelectedProfileIdUseCase(userRepository, logger), unused(), logger)
    val platforms = Platforms.ANDROID_PHONE
    val dispatchers = AppDispatchers(Dispatchers.Unconfined, Dispatchers.Unconfined)
    val trackingManagerUtils = TrackingManagerUtils(
        context, logger, sharedPrefsHelper, platforms, getAuthStatusUseCase, getSelectedProfileUseCase
    )
    val popupFactory = PopupFactory(logger)
    /** Downloads themselves are not run by these tests: the supervisor's engines are never reached. */
    val ocsDownloadSupervisor = OcsDownloadSupervisor(context, unused(), DownloadSupervisor(context, unused()))

    /** No message is configured on the server side, so every popup shows its bundled text. */
    val messagesRepository = object : MessagesRepository {
        override suspend fun fetchAndStoreMessages(platforms: Platforms, appVersion: String): Output<NothingModel> =
            throw UnsupportedOperationException()

        override suspend fun getLocaleMessage(key: MessageKey): Message = Message(MessageKey.MESSAGE_NOT_FOUND, "", "")
    }
}

/** A collaborator the tested path never calls: any call fails the test. */
inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> "unused ${T::class.java.simpleName}"
            else -> throw UnsupportedOperationException("${T::class.java.simpleName}.${method.name}")
        }
    } as T
