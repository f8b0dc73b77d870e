/*
 * Gives Koin a definition function that creates a ContentCategoryConverter with no dependencies.
 * Both the scope and the definition parameters go unused.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.ContentCategoryConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentCategoryConverterDefinition : (Scope, DefinitionParameters) -> ContentCategoryConverter {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = ContentCategoryConverter()
}
