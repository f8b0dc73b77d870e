/*
 * Gives Koin a definition function that builds an HboCornerEventContentConverter from the
 * LinksUrlHelper, ImageUrlHelper and Logger resolved in the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEventContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerEventContentConverterDefinition :
    (Scope, DefinitionParameters) -> HboCornerEventContentConverter {
    /**
     * Definition parameters are ignored, so each call yields a converter wired only from scope
     * lookups.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = HboCornerEventContentConverter(
        scope.get<LinksUrlHelper>(),
        scope.get<ImageUrlHelper>(),
        scope.get<Logger>()
    )
}
