/*
 * Koin definition producing a ContentMetaDataConverter; it has no dependencies, so every
 * invocation simply constructs a new instance without touching the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.ContentMetaDataConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentMetaDataConverterFactory :
    (Scope, DefinitionParameters) -> ContentMetaDataConverter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContentMetaDataConverter =
        ContentMetaDataConverter()
}
