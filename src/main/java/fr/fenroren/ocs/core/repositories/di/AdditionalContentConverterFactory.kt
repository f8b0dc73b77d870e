/*
 * Builds an AdditionalContentConverter for Koin by pulling its four collaborators, the link and
 * image URL helpers, the PlayInfoIdConverter and the Logger, from the resolving scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AdditionalContentConverterFactory :
    (Scope, DefinitionParameters) -> AdditionalContentConverter {
    /**
     * Each call builds a new converter; the get calls run left to right, and a missing definition
     * makes Koin throw before the constructor runs.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AdditionalContentConverter =
        AdditionalContentConverter(
            scope.get<LinksUrlHelper>(),
            scope.get<ImageUrlHelper>(),
            scope.get<PlayInfoIdConverter>(),
            scope.get<Logger>()
        )
}
