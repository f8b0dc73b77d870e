/*
 * Koin definition that builds GetHighLeftIconsHolderUseCase from a HighLeftIconsRepository and a
 * Logger. It resolves both by type from the scope and passes them to the constructor in that
 * order.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.repositories.HighLeftIconsRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetHighLeftIconsHolderUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetHighLeftIconsHolderUseCase> {
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): GetHighLeftIconsHolderUseCase {
        // HighLeftIconsRepositoryDefinition in this package produces an object of this type.
        val repository: HighLeftIconsRepository = scope.get()
        val logger: Logger = scope.get()
        return GetHighLeftIconsHolderUseCase(repository, logger)
    }
}
