/*
 * Koin definition that provides UserRepository as a UserRepositoryImpl built from two dependencies
 * taken from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserRepositoryDefinition : Function2<Scope, DefinitionParameters, UserRepository> {
    /**
     * Injected parameters go unused. Both constructor arguments must already be bound in the
     * scope, or the lookup throws.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserRepository {
        return UserRepositoryImpl(
            scope.get(), scope.get()
        )
    }
}
