/*
 * Assembles a ReplayViewModel from eleven dependencies pulled out of the Koin scope, acting
 * directly as the definition function Koin invokes. Unlike the content-page providers, it asks for
 * no ContentPageParameterSingleton; it wires fetch, custom-contents and deletion use cases
 * together with icon holders and bookmark sync. A new view model results from every invocation.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.CreateReplayRetryBundleUseCase
import fr.fenroren.ocs.core.domain.screens.contents.DeleteMyProgramsUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchReplayPageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchUserCustomContentsUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase
import fr.fenroren.ocs.screens.ui.replay.ReplayViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplayViewModelProvider :
    (Scope, DefinitionParameters) -> ReplayViewModel {
    /**
     * Each get is resolved in sequence, so the first type lacking a definition raises Koin's
     * resolution error and no partial view model is built; argument order must track the
     * constructor.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ReplayViewModel(
        scope.get<AppDispatchers>(),
        scope.get<Platforms>(),
        scope.get<FetchReplayPageUseCase>(),
        scope.get<FetchUserCustomContentsUseCase>(),
        scope.get<DeleteMyProgramsUseCase>(),
        scope.get<GetHighRightIconsHolderUseCase>(),
        scope.get<GetHighLeftIconsHolderUseCase>(),
        scope.get<CreateReplayRetryBundleUseCase>(),
        scope.get<SyncBookmarksUseCase>(),
        scope.get<Logger>(),
        scope.get<TrackingManagerUtils>()
    )
}
