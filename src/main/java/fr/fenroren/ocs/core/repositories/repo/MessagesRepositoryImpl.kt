/*
 * Downloads the message list from the API, stores it in the local message table, and reads single
 * messages back from that table. fetchAndStoreMessages builds a one-off AbstractNetworkTask. Its
 * hooks send the request with the user agent and platform id, convert each DTO to an entity and
 * insert the list through MessagesDao. The task's result is an empty NothingModel, so callers
 * learn only the Output status. getLocaleMessage then looks up stored rows by key, so it depends
 * on messages saved earlier.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.dao.MessagesDao
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.remote.dto.serializer.MessageListDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.MessageConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class MessagesRepositoryImpl(
    private val apiServices: ApiServices,
    private val messagesDao: MessagesDao,
    private val messageConverter: MessageConverter,
    private val requestHelper: RequestHelper,
    private val logger: Logger
) : MessagesRepository {

    override suspend fun fetchAndStoreMessages(
        platforms: Platforms,
        appVersion: String
    ): Output<NothingModel> {
        val networkTask = object :
            AbstractNetworkTask<MessageListDto, NothingModel>() {

            // Runs the Retrofit call on the IO dispatcher; the platform id comes from the
            // platforms and appVersion passed to the outer method.
            override suspend fun createCallAsync(): Response<MessageListDto> =
                withContext(Dispatchers.IO) {
                    apiServices.fetchMessages(
                        getUserAgent(),
                        getPlatformId(requestHelper, platforms, appVersion)
                    )
                }

            // Local loading is declined here, and the NothingModel from loadFromLocale carries no
            // data.
            override fun shouldLoadFromLocale() = false

            override suspend fun loadFromLocale(): NothingModel = NothingModel()

            override suspend fun saveApiResults(item: MessageListDto) {
                withContext(Dispatchers.IO) {
                    // Each DTO maps to exactly one entity, so an empty listMessage gives an empty
                    // list to insertMessages.
                    val listEntity =
                        item.listMessage.map { messageConverter.convertDtoToEntity(it) }
                    messagesDao.insertMessages(listEntity)
                }
            }

            // The fetched data reaches the table only through saveApiResults, so the model
            // returned here carries nothing.
            override suspend fun transformResponse(response: MessageListDto) = NothingModel()
        }

        return networkTask.execute()
    }

    override suspend fun getLocaleMessage(key: MessageKey): Message {
        return withContext(Dispatchers.IO) {
            // The lookup uses the key's value, and the DAO's entity is converted to a Message off
            // the main thread.
            messageConverter.convertEntityToModel(messagesDao.getMessage(key.value))
        }
    }
}
