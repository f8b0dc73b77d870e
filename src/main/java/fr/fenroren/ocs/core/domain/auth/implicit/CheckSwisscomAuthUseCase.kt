/*
 * Runs a suspending check that yields Output<Boolean>; execute wraps its body in coroutineScope
 * and hands back Output.Error with code 0, a text message and null.
 */
package fr.fenroren.ocs.core.domain.auth.implicit

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.coroutineScope

class CheckSwisscomAuthUseCase(
    private val userRepository: UserRepository,
    private val storeImplicitAuthResultUseCase: StoreImplicitAuthResultUseCase,
    private val getImplicitBearerTokenUseCase: GetImplicitBearerTokenUseCase,
    private val logger: Logger
) {

    /**
     * The caller suspends here until coroutineScope and any children launched within it complete;
     * a failing child cancels the scope.
     */
    suspend fun execute() = coroutineScope<Output<Boolean>> {
        // TODO: implement external Authentication
        Output.Error(0, "TODO: implement external Authentication", null)
    }
}
