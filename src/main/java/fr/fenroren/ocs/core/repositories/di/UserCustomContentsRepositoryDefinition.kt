/*
 * Provides Koin with a UserCustomContentsRepository by building UserCustomContentsRepositoryImpl
 * from five dependencies, all obtained from the scope passed in.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepository
import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserCustomContentsRepositoryDefinition {
    /**
     * The result is typed as the interface, so code receiving it does not see the Impl class.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): UserCustomContentsRepository =
            UserCustomContentsRepositoryImpl(scope.get(), scope.get(), scope.get(),
                    scope.get(), scope.get())
}
