/*
 * Koin definition that creates SearchRepositoryImpl typed as SearchRepository, resolving its four
 * constructor arguments from the scope by the type of each parameter.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.SearchRepository
import fr.fenroren.ocs.core.repositories.repo.SearchRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchRepositoryDefinition : Function2<Scope, DefinitionParameters, SearchRepository>  {
    /**
     * The definition parameters are not read, so anything passed at injection time is dropped.
     */
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): SearchRepository =
        SearchRepositoryImpl(
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
        )
}
