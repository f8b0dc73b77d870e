/*
 * Gives Koin a definition function that builds a SeriesConverter from a content category
 * converter, a season converter, the bookmarks repository and the Logger.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeasonConverter
import fr.fenroren.ocs.core.repositories.converters.contents.series.SeriesConverter
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SeriesConverterDefinition : (Scope, DefinitionParameters) -> SeriesConverter {
    /**
     * The SeasonConverter dependency chains on to the episode converter, so the series, season and
     * episode definitions must all be resolvable together.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = SeriesConverter(
        scope.get<ContentCategoryConverter>(),
        scope.get<SeasonConverter>(),
        scope.get<BookmarksRepository>(),
        scope.get<Logger>()
    )
}
