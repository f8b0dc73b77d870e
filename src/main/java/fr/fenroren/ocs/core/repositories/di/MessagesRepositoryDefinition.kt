/*
 * Koin definition that creates MessagesRepositoryImpl and exposes it as MessagesRepository,
 * filling its five constructor arguments with scope lookups typed by each parameter.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import fr.fenroren.ocs.core.repositories.repo.MessagesRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessagesRepositoryDefinition : Function2<Scope, DefinitionParameters, MessagesRepository> {
    /**
     * Injection-time parameters play no part in construction.
     */
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): MessagesRepository =
        MessagesRepositoryImpl(
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
        )
}
