/*
 * Koin definition for LastPublishedVersionConverter, which needs no dependencies.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.LastPublishedVersionConverter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LastPublishedVersionConverterDefinition :
    Function2<Scope, DefinitionParameters, LastPublishedVersionConverter> {
    /**
     * Neither the scope nor the parameters are used. The converter's no-argument constructor is
     * called directly, giving a new instance per invocation.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): LastPublishedVersionConverter =
        LastPublishedVersionConverter()
}
