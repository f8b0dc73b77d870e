/*
 * Supplies the container with a new DownloadsParameterSingleton on each call, taking nothing from
 * the scope or the definition parameters.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.ui.mydownloads.singletons.DownloadsParameterSingleton

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DownloadsParameterSingletonProvider :
    (Scope, DefinitionParameters) -> DownloadsParameterSingleton {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DownloadsParameterSingleton()
}
