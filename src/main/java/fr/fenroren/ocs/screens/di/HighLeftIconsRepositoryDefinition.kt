/*
 * Koin definition that returns a new HighLeftIconsRepositoryImpl as a HighLeftIconsRepository on
 * each invoke, with no lookups in the scope.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.repositories.HighLeftIconsRepository
import fr.fenroren.ocs.screens.repositories.HighLeftIconsRepositoryImpl

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HighLeftIconsRepositoryDefinition : Function2<Scope, DefinitionParameters, HighLeftIconsRepository> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): HighLeftIconsRepository =
        HighLeftIconsRepositoryImpl()
}
