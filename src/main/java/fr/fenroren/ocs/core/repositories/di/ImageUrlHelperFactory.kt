/*
 * Koin definition for ImageUrlHelper, injecting the ConfigurationRepository and Logger resolved
 * from the current scope; construction fails with Koin's resolution error if either type is not
 * defined there.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ImageUrlHelperFactory : (Scope, DefinitionParameters) -> ImageUrlHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ImageUrlHelper =
        ImageUrlHelper(
            scope.get<ConfigurationRepository>(),
            scope.get<Logger>()
        )
}
