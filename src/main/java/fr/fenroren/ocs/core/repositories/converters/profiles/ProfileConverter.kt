/*
 * Maps user profiles between three shapes: the network DTO, the local database entity and the app
 * model. Data goes from DTO to entity for storage and from entity to model for reading. On that
 * read step the caller supplies the download bitrate and the two download permissions, which the
 * entity does not hold. Data then goes from model back to DTO for sending. Null text fields from
 * the DTO become empty strings on the entity.
 */
package fr.fenroren.ocs.core.repositories.converters.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.ProfileEntity
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileDto

class ProfileConverter(private val logger: Logger) {

    fun convertDtoToEntities(profileDtos: List<ProfileDto>): List<ProfileEntity> =
        profileDtos.map {
            convertDtoToEntity(it)
        }

    /**
     * Boolean flags are copied as they are, and only the string fields get the empty-string
     * fallback. So a DTO without an id yields an entity whose profileId is "".
     */
    fun convertDtoToEntity(profileDto: ProfileDto): ProfileEntity =
        ProfileEntity(
            profileId = profileDto.id ?: "", // security strategy, as id is nullable in the DTO
            profileName = profileDto.name ?: "",
            avatarId = profileDto.avatarid ?: "",
            isChild = profileDto.ischild,
            externalId = profileDto.externalid ?: "",
            isOrangeProfile = profileDto.orangeprofile,
            avatarUrl = profileDto.avatarurl ?: "",
            avatarUrlName = profileDto.avatarurlname ?: ""
        )

    fun convertEntityToModel(
        profileEntity: ProfileEntity,
        downloadBitrateKeys: DownloadBitrateKeys,
        allowDownloadWithMobileData: Boolean,
        allowDownloadOnSdCard: Boolean
    ): Profile =
        Profile(
            profileId = profileEntity.profileId,
            name = profileEntity.profileName,
            avatarId = profileEntity.avatarId,
            isChild = profileEntity.isChild,
            downloadBitrateKey = downloadBitrateKeys,
            allowDownloadWithMobileData = allowDownloadWithMobileData,
            allowDownloadOnSdCard = allowDownloadOnSdCard,
            externalId = profileEntity.externalId,
            isOrangeProfile = profileEntity.isOrangeProfile,
            avatarUrl = profileEntity.avatarUrl,
            avatarUrlName = profileEntity.avatarUrlName
        )

    /**
     * Each string sent back is the model's non-null value. Fields that were null in an incoming
     * DTO therefore come back as empty strings.
     */
    fun convertModelToDto(profileModel: Profile): ProfileDto =
        ProfileDto(
            id = profileModel.profileId,
            name = profileModel.name,
            avatarid = profileModel.avatarId,
            ischild = profileModel.isChild,
            externalid = profileModel.externalId,
            orangeprofile = profileModel.isOrangeProfile,
            avatarurl = profileModel.avatarUrl,
            avatarurlname = profileModel.avatarUrlName
        )
}
