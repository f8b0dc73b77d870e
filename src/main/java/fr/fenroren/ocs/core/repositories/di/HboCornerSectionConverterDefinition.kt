/*
 * Koin definition that builds a HboCornerSectionConverter, pulling all four of its constructor
 * arguments from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.hbo.HboCornerSectionConverter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerSectionConverterDefinition :
    Function2<Scope, DefinitionParameters, HboCornerSectionConverter> {
    /**
     * A new converter is constructed on every invocation. Whether it is shared depends on how the
     * module registers this definition.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): HboCornerSectionConverter =
        HboCornerSectionConverter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
