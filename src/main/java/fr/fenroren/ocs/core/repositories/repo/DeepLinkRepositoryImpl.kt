/*
 * Keeps the deep link in memory in one nullable field. setDeepLink overwrites any earlier value,
 * and deleteDeepLink clears it.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Constants
import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.Output

class DeepLinkRepositoryImpl(
    private val logger: Logger,
) : DeepLinkRepository {
    private var deepLinkUri: Uri? = null

    override suspend fun setDeepLink(uri: Uri) {
        deepLinkUri = uri
    }

    override suspend fun deleteDeepLink() {
        deepLinkUri = null
    }

    /**
     * Returns Success with the stored Uri. Before any set, or after a delete, it returns Error
     * with NO_DEEPLINK_STORED. Reading does not clear the value.
     */
    override suspend fun getDeepLink(): Output<Uri> {
        return deepLinkUri?.let {
            Output.Success(it)
        } ?: Output.Error(Constants.NO_DEEPLINK_STORED, "no deeplink stored", null)
    }
}
