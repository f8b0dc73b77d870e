/*
 * Builds a ContentsListViewModel for the Koin container by resolving each of its twelve
 * collaborators from the scope it is handed. The object is itself a function from scope and
 * definition parameters to the view model, so it can be passed where Koin expects a definition
 * lambda. It caches nothing: every call constructs a new view model, and any sharing comes from
 * what the scope returns for each type.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetChildHomeUrlUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateChildHomeRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateContentsListRetryBundleUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentsListUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase
import fr.fenroren.ocs.screens.ui.contentslist.ContentsListViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentsListViewModelProvider :
    (Scope, DefinitionParameters) -> ContentsListViewModel {
    /**
     * Arguments are positional, so their order must follow the constructor, with the right-icons
     * use case before the left one; Koin's get throws when a type has no definition reachable from
     * the scope, which aborts the whole construction.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ContentsListViewModel(
        scope.get<AppDispatchers>(),
        scope.get<Platforms>(),
        scope.get<FetchContentsListUseCase>(),
        scope.get<GetHighRightIconsHolderUseCase>(),
        scope.get<GetHighLeftIconsHolderUseCase>(),
        scope.get<GetChildHomeUrlUseCase>(),
        scope.get<CreateContentsListRetryBundleUseCase>(),
        scope.get<CreateChildHomeRetryBundleUseCase>(),
        scope.get<ContentPageParameterSingleton>(),
        scope.get<SyncBookmarksUseCase>(),
        scope.get<Logger>(),
        scope.get<TrackingManagerUtils>(),
    )
}
