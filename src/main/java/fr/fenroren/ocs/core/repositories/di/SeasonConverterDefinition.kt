/*
 * Gives Koin a definition function that builds a SeasonConverter from the ImageUrlHelper,
 * EpisodeConverter, AdditionalContentSetConverter and Logger found in the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.EpisodeConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeasonConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SeasonConverterDefinition : (Scope, DefinitionParameters) -> SeasonConverter {
    /**
     * The EpisodeConverter lookup resolves through its own definition and its ten dependencies. A
     * gap anywhere there also stops the season converter from being built.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = SeasonConverter(
        scope.get<ImageUrlHelper>(),
        scope.get<EpisodeConverter>(),
        scope.get<AdditionalContentSetConverter>(),
        scope.get<Logger>()
    )
}
