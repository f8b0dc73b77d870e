/*
 * Koin definition producing a MagazineConverter whose six constructor arguments are all resolved
 * from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.magazines.MagazineConverter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MagazineConverterDefinition : Function2<Scope, DefinitionParameters, MagazineConverter> {
    /**
     * Each scope.get() takes its type from the constructor parameter in that position. If any of
     * the six types has no binding, Koin throws when this definition runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MagazineConverter {
        return MagazineConverter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
