/*
 * Koin definition that returns a new HighRightIconsRepositoryImpl as a HighRightIconsRepository on
 * each invoke, with no lookups in the scope.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.repositories.HighRightIconsRepository
import fr.fenroren.ocs.screens.repositories.HighRightIconsRepositoryImpl

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HighRightIconsRepositoryDefinition : Function2<Scope, DefinitionParameters, HighRightIconsRepository> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): HighRightIconsRepository =
        HighRightIconsRepositoryImpl()
}
