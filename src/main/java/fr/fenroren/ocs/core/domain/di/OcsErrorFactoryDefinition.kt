/*
 * Lets Koin build an OcsErrorFactory from a GetMessageUseCase and an ApiPlayErrorDtoParser taken
 * from the scope. The use case definitions in this package that need an OcsErrorFactory ask the
 * scope for one by type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ApiPlayErrorDtoParser
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OcsErrorFactoryDefinition : (Scope, DefinitionParameters) -> OcsErrorFactory {
    /**
     * Both dependencies are looked up by type in constructor argument order, and the parameters
     * are ignored.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        OcsErrorFactory(
            scope.get<GetMessageUseCase>(),
            scope.get<ApiPlayErrorDtoParser>()
        )
}
