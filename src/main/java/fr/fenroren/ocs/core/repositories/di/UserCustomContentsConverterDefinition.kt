/*
 * Gives Koin a definition function that builds a UserCustomContentsConverter from the link and
 * image URL helpers, an OverviewContentConverter and the Logger, all taken from the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter
import fr.fenroren.ocs.core.repositories.converters.contents.myprograms.UserCustomContentsConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserCustomContentsConverterDefinition : (Scope, DefinitionParameters) -> UserCustomContentsConverter {
    /**
     * The definition parameters go unused. Each get throws if its type has no definition.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = UserCustomContentsConverter(
        scope.get<LinksUrlHelper>(),
        scope.get<ImageUrlHelper>(),
        scope.get<OverviewContentConverter>(),
        scope.get<Logger>()
    )
}
