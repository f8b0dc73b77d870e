/*
 * Koin definition that wires ScreenViewModel from twenty-two dependencies, each resolved by type
 * from the calling scope. It first pulls every collaborator into a typed local: dispatchers,
 * platform info, logging, auth and profile use cases, content routing, player error listeners,
 * connectivity, tracking consent and messaging. It then hands them all to the constructor in one
 * call. Every dependency type must be registered in Koin, or the lookup for it throws before the
 * view model exists.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.domain.GetAvatarsHolderUseCase
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.profiles.GetCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleCastIntroShownUseCase
import fr.fenroren.ocs.core.domain.screens.RedirectToLoginOrProfileUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingExpiredUseCase
import fr.fenroren.ocs.core.domain.user.ResetTrackingUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.player.domain.CreateDownloadErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreateOcsErrorListenerUseCase
import fr.fenroren.ocs.screens.ScreenViewModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Each invoke runs all the lookups again and builds a separate ScreenViewModel. Whether the
 * dependencies themselves are shared depends on how each type is registered.
 */
internal object ScreenViewModelDefinition : Function2<Scope, DefinitionParameters, ScreenViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ScreenViewModel {
        // The declared type of each local is what scope.get() resolves, so changing a local's type
        // changes which registration is fetched.
        val appDispatchers: AppDispatchers = scope.get()
        val platforms: Platforms = scope.get()
        val logger: Logger = scope.get()
        // The variable name and its type differ here; the RedirectToLoginOrProfileUseCase type is
        // what Koin resolves.
        val screenUseCase: RedirectToLoginOrProfileUseCase = scope.get()
        val getAuthStatusUseCase: GetAuthStatusUseCase = scope.get()
        val getSelectedProfileUseCase: GetSelectedProfileUseCase = scope.get()
        val getAvatarsHolderUseCase: GetAvatarsHolderUseCase = scope.get()
        val fetchProfilesAndRouteUseCase: FetchProfilesAndRouteUseCase = scope.get()
        val fetchContentDestinationUseCase: FetchContentDestinationUseCase = scope.get()
        // These two factories come from the player package and are only forwarded to the view
        // model.
        val createDownloadErrorListenerUseCase: CreateDownloadErrorListenerUseCase = scope.get()
        val createOcsErrorListenerUseCase: CreateOcsErrorListenerUseCase = scope.get()
        val connectivityManager: ConnectivityManager = scope.get()
        // This is fetched from the scope like every other dependency. Whether it is one shared
        // instance depends on how ContentPageParameterSingleton is registered.
        val contentPageParameterSingleton: ContentPageParameterSingleton = scope.get()
        // The four tracking use cases (answered, expired, answer, reset) are resolved one by one
        // and passed on in the same order.
        val getTrackingAnsweredUseCase: GetTrackingAnsweredUseCase = scope.get()
        val getTrackingExpiredUseCase: GetTrackingExpiredUseCase = scope.get()
        val answerTrackingUseCase: AnswerTrackingUseCase = scope.get()
        val resetTrackingUseCase: ResetTrackingUseCase = scope.get()
        val getMessageUseCase: GetMessageUseCase = scope.get()
        val getCastIntroShownUseCase: GetCastIntroShownUseCase = scope.get()
        val setLocaleCastIntroShownUseCase: SetLocaleCastIntroShownUseCase = scope.get()
        // The tracking helpers come from the commons app tracking package, unlike the core domain
        // use cases above.
        val trackingManagerUtils: TrackingManagerUtils = scope.get()
        val airshipManager: AirshipManager = scope.get()

        // The arguments are positional, so their order must match ScreenViewModel's constructor
        // exactly. A new dependency needs both a scope.get() line above and an argument in the
        // matching slot.
        return ScreenViewModel(
            appDispatchers,
            platforms,
            logger,
            screenUseCase,
            getAuthStatusUseCase,
            getSelectedProfileUseCase,
            getAvatarsHolderUseCase,
            fetchProfilesAndRouteUseCase,
            fetchContentDestinationUseCase,
            createDownloadErrorListenerUseCase,
            createOcsErrorListenerUseCase,
            connectivityManager,
            contentPageParameterSingleton,
            getTrackingAnsweredUseCase,
            getTrackingExpiredUseCase,
            answerTrackingUseCase,
            resetTrackingUseCase,
            getMessageUseCase,
            getCastIntroShownUseCase,
            setLocaleCastIntroShownUseCase,
            trackingManagerUtils,
            airshipManager
        )
    }
}
