/*
 * Gives Koin a definition function that builds an HboCornerHeroZoneContentConverter from the
 * LinksUrlHelper, ImageUrlHelper and Logger resolved in the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerHeroZoneContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerHeroZoneContentConverterDefinition :
    (Scope, DefinitionParameters) -> HboCornerHeroZoneContentConverter {
    /**
     * Takes the same three dependencies, in the same order, as the event converter definition.
     * Each get throws if its type has no definition in reach.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = HboCornerHeroZoneContentConverter(
        scope.get<LinksUrlHelper>(),
        scope.get<ImageUrlHelper>(),
        scope.get<Logger>()
    )
}
