/*
 * Koin definition that returns a new RemoveModeDrawer, built without arguments, on each invoke.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.helpers.RemoveModeDrawer

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RemoveModeDrawerDefinition :
    Function2<Scope, DefinitionParameters, RemoveModeDrawer> {
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): RemoveModeDrawer = RemoveModeDrawer()
}
