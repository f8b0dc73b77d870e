/*
 * Binds the ProfilesRepository interface to ProfilesRepositoryImpl for Koin, so callers resolve
 * the interface while the implementation receives the API service, profile converter, profiles
 * DAO, user repository, URL helper, request helper and logger.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.locale.dao.ProfilesDao
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileConverter
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepositoryImpl
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfilesRepositoryFactory :
    (Scope, DefinitionParameters) -> ProfilesRepository {
    /**
     * Returning the interface type hides the implementation from consumers; all seven lookups must
     * succeed before ProfilesRepositoryImpl is constructed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfilesRepository =
        ProfilesRepositoryImpl(
            scope.get<ApiServices>(),
            scope.get<ProfileConverter>(),
            scope.get<ProfilesDao>(),
            scope.get<UserRepository>(),
            scope.get<UrlHelper>(),
            scope.get<RequestHelper>(),
            scope.get<Logger>()
        )
}
