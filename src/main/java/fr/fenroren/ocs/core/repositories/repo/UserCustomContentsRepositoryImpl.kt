/*
 * Fetches the user's custom program list and deletes entries from it through ApiServices,
 * returning each result as an Output of UserCustomContents. Each method builds a one-off
 * AbstractNetworkTask: createCallAsync makes the HTTP call, transformResponse converts the
 * MyProgramsDto with UserCustomContentsConverter, and execute runs the task. Both requests read
 * the bearer token and selected profile id from UserRepository at call time, so they use whatever
 * values were last stored there.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.UserCustomContents
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.MyProgramsDto
import fr.fenroren.ocs.core.remote.dto.contents.myprograms.MyProgramsRequestDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.contents.myprograms.UserCustomContentsConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class UserCustomContentsRepositoryImpl(
    private val apiServices: ApiServices,
    private val userRepository: UserRepository,
    private val requestHelper: RequestHelper,
    private val userCustomContentsConverter: UserCustomContentsConverter,
    private val logger: Logger,
) : UserCustomContentsRepository {
    override suspend fun fetchUserCustomContents(
        platforms: Platforms,
        appVersion: String,
    ): Output<UserCustomContents> {
        // A new anonymous task is built and executed on every call and captures platforms and
        // appVersion, so nothing is kept between calls.
        return object :
            AbstractNetworkTask<MyProgramsDto, UserCustomContents>() {
            override suspend fun createCallAsync(): Response<MyProgramsDto> {
                // Runs the request, including the suspend reads of the token and profile id from
                // UserRepository, on the IO dispatcher so the caller's dispatcher is not blocked.
                return withContext(Dispatchers.IO) {
                    apiServices.fetchMyPrograms(
                        userAgent = getUserAgent(),
                        platformId = getPlatformId(requestHelper, platforms, appVersion),
                        bearerToken = "bearertoken ${userRepository.getLocaleBearerToken()}",
                        profileId = userRepository.getLocaleSelectedProfileId(),
                    )
                }
            }

            override suspend fun transformResponse(response: MyProgramsDto): UserCustomContents {
                return userCustomContentsConverter.convertDtoToModel(response)
            }

            override suspend fun loadFromLocale(): UserCustomContents? = null

            override suspend fun saveApiResults(item: MyProgramsDto) {

            }

            /**
             * Returns false, and loadFromLocale offers no value, so this task has only the network
             * response to work from.
             */
            override fun shouldLoadFromLocale(): Boolean = false
        }.execute()
    }

    override suspend fun deleteContentsFromMyPrograms(
        platforms: Platforms,
        appVersion: String,
        idsToDelete: List<String>,
    ): Output<UserCustomContents> {
        return object :
            AbstractNetworkTask<MyProgramsDto, UserCustomContents>() {
            override suspend fun createCallAsync(): Response<MyProgramsDto> {
                return withContext(Dispatchers.IO) {
                    // Each id becomes its own request item. For example, ids [a, b] give two
                    // MyProgramsRequestDto entries, and an empty list sends an empty body.
                    val requestBody = idsToDelete.map { MyProgramsRequestDto(id = it) }

                    apiServices.deleteFromMyPrograms(
                        userAgent = getUserAgent(),
                        platformId = getPlatformId(requestHelper, platforms, appVersion),
                        bearerToken = "bearertoken ${userRepository.getLocaleBearerToken()}",
                        profileId = userRepository.getLocaleSelectedProfileId(),
                        contentsToDelete = requestBody,
                    )
                }
            }

            /**
             * The delete reply is a MyProgramsDto like the fetch reply, so it goes through the
             * same converter and callers receive the same model type from both methods.
             */
            override suspend fun transformResponse(response: MyProgramsDto): UserCustomContents {
                return userCustomContentsConverter.convertDtoToModel(response)
            }

            override suspend fun loadFromLocale(): UserCustomContents? = null

            override suspend fun saveApiResults(item: MyProgramsDto) {

            }

            override fun shouldLoadFromLocale(): Boolean = false
        }.execute()
    }
}
