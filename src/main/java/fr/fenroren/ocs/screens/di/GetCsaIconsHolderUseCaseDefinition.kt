/*
 * Koin definition that assembles GetCsaIconsHolderUseCase from a CsaIconsRepository and a Logger.
 * Both are resolved by type from the given scope, so both must be registered before invoke runs.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.domain.GetCsaIconsHolderUseCase
import fr.fenroren.ocs.screens.repositories.CsaIconsRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetCsaIconsHolderUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetCsaIconsHolderUseCase> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): GetCsaIconsHolderUseCase {
        // CsaIconsRepositoryDefinition in this package produces an object of this type.
        val repository: CsaIconsRepository = scope.get()
        val logger: Logger = scope.get()
        return GetCsaIconsHolderUseCase(repository, logger)
    }
}
