/*
 * Koin definition that creates a HboCornerEditionContentConverter from three dependencies looked
 * up in the given scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerEditionContentConverter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerEditionContentConverterDefinition :
    Function2<Scope, DefinitionParameters, HboCornerEditionContentConverter> {
    /**
     * Each scope.get() resolves by the type of the matching constructor parameter. A dependency
     * with no binding makes Koin throw when this definition runs.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): HboCornerEditionContentConverter =
        HboCornerEditionContentConverter(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
