/*
 * Koin definition binding the OrangeUrlsRepository interface to OrangeUrlsRepositoryImpl, which is
 * built from three scoped dependencies.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.OrangeUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.OrangeUrlsRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrangeUrlsRepositoryDefinition :
    Function2<Scope, DefinitionParameters, OrangeUrlsRepository> {
    /**
     * The declared return type exposes only the interface to consumers. Each of the three
     * scope.get() calls resolves by the type of its constructor slot.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrangeUrlsRepository =
        OrangeUrlsRepositoryImpl(scope.get(), scope.get(), scope.get())
}
