/*
 * Creates the WebView parameters use case, resolving each of its three constructor arguments from
 * the Koin scope by inferred parameter type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetOrangeWebViewParamsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val GetOrangeWebViewParamsUseCaseDefinition:
    Scope.(DefinitionParameters) -> GetOrangeWebViewParamsUseCase = {
    GetOrangeWebViewParamsUseCase(get(), get(), get())
}
