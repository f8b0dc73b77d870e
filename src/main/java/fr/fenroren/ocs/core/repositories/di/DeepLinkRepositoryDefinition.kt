/*
 * Supplies the Koin definition that builds a DeepLinkRepositoryImpl, resolving its single
 * constructor dependency from the scope each time it is invoked.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeepLinkRepositoryDefinition :
    Function2<Scope, DefinitionParameters, DeepLinkRepository> {
    /**
     * The parameters are ignored, and scope.get() takes its type from the constructor argument it
     * fills.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeepLinkRepository {
        return DeepLinkRepositoryImpl(scope.get())
    }
}
