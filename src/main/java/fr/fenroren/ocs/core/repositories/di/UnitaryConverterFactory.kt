/*
 * Assembles the UnitaryConverter for Koin from twelve dependencies: eight converters and helpers
 * for play IDs, images, metadata, additional content sets, zones, categories, availability and
 * banners, plus the bookmarks, user and configuration repositories and the logger. Several of
 * these have their own definitions in this package, for example AdditionalContentSetConverter,
 * whose factory itself resolves further converters, so one lookup can build a deep graph.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.AvailabilityConverter
import fr.fenroren.ocs.core.repositories.converters.contents.BannerInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import fr.fenroren.ocs.core.repositories.converters.contents.ZonesInfoConverter
import fr.fenroren.ocs.core.repositories.converters.contents.additionalContents.AdditionalContentSetConverter
import fr.fenroren.ocs.core.repositories.converters.contents.unitary.UnitaryConverter
import fr.fenroren.ocs.core.repositories.converters.helpers.ImageUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UnitaryConverterFactory : (Scope, DefinitionParameters) -> UnitaryConverter {
    /**
     * Arguments are resolved in the listed order and passed positionally, so any reordering must
     * follow the constructor; the first missing definition makes Koin throw and nothing is built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UnitaryConverter =
        UnitaryConverter(
            scope.get<PlayInfoIdConverter>(),
            scope.get<ImageUrlHelper>(),
            scope.get<ContentMetaDataConverter>(),
            scope.get<AdditionalContentSetConverter>(),
            scope.get<ZonesInfoConverter>(),
            scope.get<ContentCategoryConverter>(),
            scope.get<AvailabilityConverter>(),
            scope.get<BannerInfoConverter>(),
            scope.get<BookmarksRepository>(),
            scope.get<UserRepository>(),
            scope.get<ConfigurationRepository>(),
            scope.get<Logger>()
        )
}
