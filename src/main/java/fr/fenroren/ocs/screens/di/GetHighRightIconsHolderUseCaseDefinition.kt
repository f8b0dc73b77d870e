/*
 * Koin definition that builds GetHighRightIconsHolderUseCase from a HighRightIconsRepository and a
 * Logger. It resolves both by type from the scope and passes them to the constructor in that
 * order.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.repositories.HighRightIconsRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetHighRightIconsHolderUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetHighRightIconsHolderUseCase> {
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): GetHighRightIconsHolderUseCase {
        // HighRightIconsRepositoryDefinition in this package produces an object of this type.
        val repository: HighRightIconsRepository = scope.get()
        val logger: Logger = scope.get()
        return GetHighRightIconsHolderUseCase(repository, logger)
    }
}
