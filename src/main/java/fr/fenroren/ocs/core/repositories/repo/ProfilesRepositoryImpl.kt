/*
 * Keeps a local database copy of the user's profiles in step with the remote profile API. Each
 * network method builds an anonymous AbstractNetworkTask whose hooks send the HTTP call on the IO
 * dispatcher, write the server's answer through ProfilesDao and read profiles back from the
 * database, and then calls execute() to get an Output. Every request takes the bearer token, user
 * id and provider id from UserRepository at call time. Turning entities into models also reads
 * download settings from UserRepository. The local-only lookups return Output.Error when the DAO
 * finds no row.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.locale.dao.ProfilesDao
import fr.fenroren.ocs.core.locale.entities.ProfileEntity
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class ProfilesRepositoryImpl(
    private val apiServices: ApiServices,
    private val profileConverter: ProfileConverter,
    private val profilesDao: ProfilesDao,
    private val userRepository: UserRepository,
    private val urlHelper: UrlHelper,
    private val requestHelper: RequestHelper,
    private val logger: Logger
) : ProfilesRepository {
    /**
     * The tag is built from the ProfilesRepository interface name, not from this implementation
     * class.
     */
    private val LOG_TAG: String = ProfilesRepository::class.java.name

    /**
     * Of this task's hooks, only loadFromLocale produces profiles. transformResponse always yields
     * an empty list, and the server list is only used to replace the stored table.
     */
    override suspend fun fetchAndStoreProfiles(platforms: Platforms, appVersion: String): Output<List<Profile>> {
        // Fetch from API :
        return object : AbstractNetworkTask<List<ProfileDto>, List<Profile>>() {

            override suspend fun createCallAsync(): Response<List<ProfileDto>> {
                return withContext(Dispatchers.IO) {
                    // The user and provider ids become empty strings when they are null, and are
                    // then URL-encoded before being passed with the user agent, token and platform
                    // id.
                    apiServices.fetchHouseholds(
                        getUserAgent(),
                        "bearertoken " + userRepository.getLocaleBearerToken(),
                        getPlatformId(requestHelper, platforms, appVersion),
                        urlHelper.urlEncode(userRepository.getLocaleUserId().orEmpty()),
                        urlHelper.urlEncode(userRepository.getLocaleProviderId().orEmpty())
                    ).let { response: Response<List<ProfileDto>> ->
                        val token = response.headers()["orangeapitoken"] ?: ""
                        // The response headers are read before anything checks the HTTP status, so
                        // even a failed response can store a new token. A missing or empty header
                        // leaves the stored token as it was.
                        if (token.isNotEmpty()) {
                            userRepository.setLocaleOrangeApiToken(token)
                        }
                        response
                    }
                }
            }

            override suspend fun transformResponse(response: List<ProfileDto>): List<Profile> {
                return emptyList()
            }

            override suspend fun saveApiResults(item: List<ProfileDto>) {
                saveAllProfilesToLocalDb(item)
            }

            override suspend fun loadFromLocale(): List<Profile> {
                return loadAllProfilesFromLocalDb()
            }

            override fun shouldLoadFromLocale(): Boolean {
                return true
            }
        }.execute()
    }

    override suspend fun getLocaleProfile(profileId: String): Output<Profile> {
        val profile = loadOneProfileFromLocalDb(profileId)
        // A missing row gives Output.Error with the entity-null code, an empty message and a
        // NullPointerException as its cause.
        return if (profile == null) {
            Output.Error(
                Constants.HTTP_ERROR_CODE_ENTITY_NULL,
                "",
                NullPointerException("loadFromDb returns null")
            )
        } else Output.Success(profile)
    }

    override suspend fun putAndSetProfile(platforms: Platforms, appVersion: String, inputProfile: Profile): Output<Profile> {
        // saveApiResults assigns this and loadFromLocale reads it. A read before any assignment
        // throws UninitializedPropertyAccessException, so loadFromLocale depends on saveApiResults
        // having run first in this task.
        lateinit var remoteProfileId: String
        return object : AbstractNetworkTask<ProfileDto, Profile>() {
            override suspend fun createCallAsync(): Response<ProfileDto> {
                return withContext(Dispatchers.IO) {
                    val profileDto = profileConverter.convertModelToDto(inputProfile)
                    apiServices.putProfile(
                        getUserAgent(),
                        "bearertoken " + userRepository.getLocaleBearerToken(),
                        getPlatformId(requestHelper, platforms, appVersion),
                        urlHelper.urlEncode(userRepository.getLocaleUserId().orEmpty()),
                        urlHelper.urlEncode(userRepository.getLocaleProviderId().orEmpty()),
                        profileDto
                    )
                }
            }

            override suspend fun transformResponse(response: ProfileDto): Profile {
                // The caller gets back the profile it passed in, not the DTO the server returned.
                return inputProfile
            }

            override suspend fun saveApiResults(item: ProfileDto) {
                // A DTO with no id stores an empty string, so the later loadFromLocale lookup
                // searches for profile id "".
                remoteProfileId = item.id ?: ""
                withContext(Dispatchers.IO) {
                    val profileEntity = profileConverter.convertDtoToEntity(item)
                    // An empty profileId marks a new profile. For example, profileId "" inserts
                    // the server entity as a one-element list, while "abc" updates the existing
                    // row from the server's DTO.
                    if (inputProfile.profileId == "") {
                        // Profile creation
                        profilesDao.insertProfiles(listOf(profileEntity))
                    } else {
                        // Profile update
                        profilesDao.updateProfile(profileEntity)
                    }
                }
            }

            override suspend fun loadFromLocale(): Profile? {
                return loadOneProfileFromLocalDb(remoteProfileId)
            }

            override fun shouldLoadFromLocale(): Boolean {
                return true
            }
        }.execute()
    }

    /**
     * The profile id is sent twice: URL-encoded as its own argument and inside the converted DTO
     * body. The list the server returns then replaces the whole local table, the same way a fetch
     * does.
     */
    override suspend fun deleteAndStoreProfiles(platforms: Platforms, appVersion: String, profile: Profile): Output<List<Profile>> {

        // delete API :
        return object : AbstractNetworkTask<List<ProfileDto>, List<Profile>>() {
            override suspend fun createCallAsync(): Response<List<ProfileDto>> {
                return withContext(Dispatchers.IO) {
                    val profileDto = profileConverter.convertModelToDto(profile)
                    apiServices.deleteProfile(
                        getUserAgent(),
                        "bearertoken " + userRepository.getLocaleBearerToken(),
                        getPlatformId(requestHelper, platforms, appVersion),
                        urlHelper.urlEncode(userRepository.getLocaleUserId().orEmpty()),
                        urlHelper.urlEncode(userRepository.getLocaleProviderId().orEmpty()),
                        urlHelper.urlEncode(profile.profileId),
                        profileDto
                    )
                }
            }

            override suspend fun transformResponse(response: List<ProfileDto>): List<Profile> {
                return emptyList()
            }

            override suspend fun saveApiResults(item: List<ProfileDto>) {
                saveAllProfilesToLocalDb(item)
            }

            override suspend fun loadFromLocale(): List<Profile> {
                return loadAllProfilesFromLocalDb()
            }

            override fun shouldLoadFromLocale(): Boolean {
                return true
            }
        }.execute()
    }

    /**
     * This works like getLocaleProfile but looks the row up by external id, and returns the same
     * error shape when there is no match.
     */
    override suspend fun getLocaleProfileByExternalId(externalId: String): Output<Profile> {
        val profile = loadOneProfileFromLocalDbByExternalId(externalId)
        return if (profile == null) {
            Output.Error(
                Constants.HTTP_ERROR_CODE_ENTITY_NULL,
                "",
                NullPointerException("loadFromDb returns null")
            )
        } else Output.Success(profile)
    }

    // Utilities

    private suspend fun saveAllProfilesToLocalDb(profileDtos: List<ProfileDto>) {
        // The old rows are deleted before the new ones are converted and inserted, so an empty
        // server list leaves the table empty. No transaction is used here, so a failure between
        // the two DAO calls also leaves it empty.
        withContext(Dispatchers.IO) {
            // first delete all profiles
            profilesDao.deleteAllProfiles()

            // then re-insert all profiles
            val profileEntities = profileConverter.convertDtoToEntities(profileDtos)
            // The insert is skipped for an empty conversion result, so the DAO is never handed an
            // empty list.
            if (profileEntities.isNotEmpty()) profilesDao.insertProfiles(profileEntities)
        }
    }

    private suspend fun loadAllProfilesFromLocalDb(): List<Profile> {
        return withContext(Dispatchers.IO) {
            // Each entity is converted in its own switch to Dispatchers.Default, one after
            // another. The result keeps the order that the DAO returned.
            val profiles = mutableListOf<Profile>()
            profilesDao.getProfiles().forEach {
                withContext(Dispatchers.Default) {
                    profiles.add(convertEntityToModel(it))
                }
            }
            profiles
        }
    }

    private suspend fun loadOneProfileFromLocalDb(profileId: String): Profile? {
        return withContext(Dispatchers.IO) {
            // getProfile returns null when nothing matches, so let skips the conversion and the
            // method returns null.
            profilesDao.getProfile(profileId)?.let {
                withContext(Dispatchers.Default) {
                    convertEntityToModel(it)
                }
            }
        }
    }

    private suspend fun loadOneProfileFromLocalDbByExternalId(externalId: String): Profile? {
        return withContext(Dispatchers.IO) {
            // This mirrors loadOneProfileFromLocalDb but queries by external id instead of profile
            // id.
            profilesDao.getProfileByExternalId(externalId)?.let {
                withContext(Dispatchers.Default) {
                    convertEntityToModel(it)
                }
            }
        }
    }

    /**
     * Each call reads the download bitrate key, the mobile-data flag and the SD-card flag from
     * userRepository. Loading N rows therefore makes 3N settings reads, and every model reflects
     * the settings stored at that moment.
     */
    private suspend fun convertEntityToModel(profileEntity: ProfileEntity): Profile {
        return profileConverter.convertEntityToModel(
            profileEntity,
            userRepository.getLocaleDownloadBitrateKey(),
            userRepository.getLocaleAllowDownloadWithMobileData(),
            userRepository.getLocaleAllowDownloadOnSdCard()
        )
    }
}
