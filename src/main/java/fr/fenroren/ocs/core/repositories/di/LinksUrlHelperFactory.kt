/*
 * Koin definition for LinksUrlHelper, wiring in the BaseUrlsRepository and Logger from the scope
 * in the constructor's parameter order; a missing definition for either makes resolution throw.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LinksUrlHelperFactory : (Scope, DefinitionParameters) -> LinksUrlHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LinksUrlHelper =
        LinksUrlHelper(
            scope.get<BaseUrlsRepository>(),
            scope.get<Logger>()
        )
}
