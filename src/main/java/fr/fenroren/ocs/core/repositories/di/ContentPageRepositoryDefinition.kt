/*
 * Koin definition that creates ContentPageRepositoryImpl but returns it typed as
 * ContentPageRepository, so consumers see only the interface; each of its eight constructor
 * arguments is resolved from the scope by parameter type.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentPageRepositoryDefinition : Function2<Scope, DefinitionParameters, ContentPageRepository> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): ContentPageRepository =
        ContentPageRepositoryImpl(
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
        )
}
