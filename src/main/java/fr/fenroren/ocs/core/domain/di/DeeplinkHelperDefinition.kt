/*
 * Builds a DeeplinkHelper for Koin from the default-destination use case and the
 * content-destination fetch use case, both taken from the calling scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeeplinkHelperDefinition :
    Function2<Scope, DefinitionParameters, DeeplinkHelper> {
    /**
     * Parameters go unread, and if either class has no binding in the scope, this definition
     * fails.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeeplinkHelper =
        DeeplinkHelper(
            scope.get(GetDefaultDestinationUseCase::class),
            scope.get(FetchContentDestinationUseCase::class),
        )
}
