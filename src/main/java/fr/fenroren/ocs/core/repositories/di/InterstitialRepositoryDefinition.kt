/*
 * Koin definition that assembles an InterstitialRepositoryImpl from five scoped services: the API
 * client, an interstitial converter, a shared-preferences helper, a request helper and a logger.
 * Unlike the sibling definitions, it spells out each dependency's type with a cast.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.converters.InterstitialConverter
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InterstitialRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InterstitialRepository> {
    /**
     * Each scope.get() result is cast to the type of the constructor slot it fills, so the five
     * arguments must stay in constructor order. If a binding is missing or has an incompatible
     * type, the call fails when the repository is first resolved.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): InterstitialRepository =
        InterstitialRepositoryImpl(
            (scope.get() as ApiServices),
            (scope.get() as InterstitialConverter),
            (scope.get() as SharedPrefsHelper),
            (scope.get() as RequestHelper),
            (scope.get() as Logger)
        )
}
