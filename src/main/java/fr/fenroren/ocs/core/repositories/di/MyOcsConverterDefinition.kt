/*
 * Koin definition that creates a MyOcsConverter from three dependencies resolved from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.myocs.MyOcsConverter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyOcsConverterDefinition : Function2<Scope, DefinitionParameters, MyOcsConverter> {
    /**
     * The DefinitionParameters are never read, so runtime values passed at injection time do not
     * reach this converter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MyOcsConverter {
        return MyOcsConverter(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
