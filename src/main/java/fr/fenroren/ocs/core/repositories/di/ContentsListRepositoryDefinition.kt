/*
 * Koin definition that produces ContentsListRepositoryImpl typed as ContentsListRepository,
 * resolving its four constructor arguments from the scope by parameter type.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.ContentsListRepository
import fr.fenroren.ocs.core.repositories.repo.ContentsListRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentsListRepositoryDefinition : Function2<Scope, DefinitionParameters, ContentsListRepository> {
    /**
     * If any argument type has no registration reachable from this scope, Koin throws when this
     * runs.
     */
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): ContentsListRepository =
        ContentsListRepositoryImpl(
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
        )
}
