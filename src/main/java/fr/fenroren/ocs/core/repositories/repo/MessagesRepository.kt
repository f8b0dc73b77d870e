/*
 * Declares fetching messages into local storage, with NothingModel as the payload, and reading one
 * stored message by its key.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

interface MessagesRepository {

    suspend fun fetchAndStoreMessages(platforms: Platforms, appVersion: String): Output<NothingModel>

    suspend fun getLocaleMessage(key: MessageKey): Message

}
