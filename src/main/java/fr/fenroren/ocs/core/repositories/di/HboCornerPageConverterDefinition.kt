/*
 * Gives Koin a definition function that builds the HboCornerPageConverter on top of the other HBO
 * corner converters. The event and hero zone converters come from their own definitions, so
 * resolving this one needs those as well, and through them the link and image helpers and the
 * Logger.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEditionContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEventContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerHeroZoneContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerPageConverter
import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerSectionConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerPageConverterDefinition : (Scope, DefinitionParameters) -> HboCornerPageConverter {
    /**
     * The section and edition converters are looked up the same way and must also be registered
     * for this lookup to succeed.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = HboCornerPageConverter(
        scope.get<HboCornerEventContentConverter>(),
        scope.get<HboCornerHeroZoneContentConverter>(),
        scope.get<HboCornerSectionConverter>(),
        scope.get<HboCornerEditionContentConverter>(),
        scope.get<ImageUrlHelper>(),
        scope.get<Logger>()
    )
}
