/*
 * Produces a MyOcsRepository for Koin by constructing MyOcsRepositoryImpl with six arguments, each
 * fetched from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.MyOcsRepository
import fr.fenroren.ocs.core.repositories.repo.MyOcsRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyOcsRepositoryDefinition {
    /**
     * If any of those six types has no definition in the scope, resolution fails and no repository
     * is built.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): MyOcsRepository =
            MyOcsRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get(),
                    scope.get(), scope.get())
}
