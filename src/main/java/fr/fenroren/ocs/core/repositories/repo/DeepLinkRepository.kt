/*
 * Declares a store for one pending deep-link Uri that can be set, cleared and read back as an
 * Output.
 */
package fr.fenroren.ocs.core.repositories.repo

import android.net.Uri
import fr.fenroren.ocs.core.repositories.Output

interface DeepLinkRepository {
    suspend fun setDeepLink(uri: Uri)
    suspend fun deleteDeepLink()
    suspend fun getDeepLink(): Output<Uri>
}
