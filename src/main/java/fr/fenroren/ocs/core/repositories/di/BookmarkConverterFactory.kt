/*
 * Koin definition producing a BookmarkConverter through its no-argument constructor; no scope
 * lookups happen, so this factory cannot fail on a missing definition.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.BookmarkConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BookmarkConverterFactory : (Scope, DefinitionParameters) -> BookmarkConverter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BookmarkConverter =
        BookmarkConverter()
}
