/*
 * Gives Koin a definition function that builds the ProviderRepositoryImpl from the plain and
 * secured API services, the local ProviderDao, two converters, the RequestHelper and the Logger,
 * all resolved in the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.dao.ProviderDao
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.remote.server.ApiServicesSecured
import fr.fenroren.ocs.core.repositories.converters.OttTokenConverter
import fr.fenroren.ocs.core.repositories.converters.ProviderConverter
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.ProviderRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderRepositoryDefinition : (Scope, DefinitionParameters) -> ProviderRepository {
    /**
     * The declared return type is the ProviderRepository interface. Whatever registers this object
     * therefore works with the interface type rather than the implementation class.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderRepository = ProviderRepositoryImpl(
        scope.get<ApiServices>(),
        scope.get<ApiServicesSecured>(),
        scope.get<ProviderDao>(),
        scope.get<ProviderConverter>(),
        scope.get<OttTokenConverter>(),
        scope.get<RequestHelper>(),
        scope.get<Logger>()
    )
}
