/*
 * Gives Koin a definition function that assembles an EpisodeConverter from ten dependencies, each
 * looked up by type in the calling scope. Every one of those types, including the three
 * repositories and the Logger, needs a definition that the scope can reach before an episode
 * converter can be built.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.AvailabilityConverter
import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import fr.fenroren.ocs.core.repositories.converters.contents.EpisodeConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ZonesInfoConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EpisodeConverterDefinition : (Scope, DefinitionParameters) -> EpisodeConverter {
    /**
     * The gets run left to right in the constructor's positional order. If any type has no
     * definition, that lookup throws and no converter is built.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = EpisodeConverter(
        scope.get<PlayInfoIdConverter>(),
        scope.get<ImageUrlHelper>(),
        scope.get<ContentMetaDataConverter>(),
        scope.get<ZonesInfoConverter>(),
        scope.get<AvailabilityConverter>(),
        scope.get<BannerInfoConverter>(),
        scope.get<BookmarksRepository>(),
        scope.get<UserRepository>(),
        scope.get<ConfigurationRepository>(),
        scope.get<Logger>()
    )
}
