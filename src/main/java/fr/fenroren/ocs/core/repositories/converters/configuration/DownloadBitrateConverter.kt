/*
 * Download bitrate data is mapped from the remote DTO to a local entity and from the entity to the
 * app model. The DTO step replaces a missing key or label with an empty string, while bitrate and
 * bytespersec are copied unchanged. The model step is a field-for-field copy, and the holder
 * method applies it to each entity in list order.
 */
package fr.fenroren.ocs.core.repositories.converters.configuration

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.configuration.DownloadBitrateEntity
import fr.fenroren.ocs.core.models.configuration.DownloadBitrate
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateHolder
import fr.fenroren.ocs.core.remote.dto.configuration.DownloadBitrateDto

class DownloadBitrateConverter(private val logger: Logger) {

    fun convertDtoToEntity(downloadBitrateDto: DownloadBitrateDto): DownloadBitrateEntity {
        // A null key or label becomes "" here, so the entity always gets a non-null string.
        val key = downloadBitrateDto.key ?: ""
        val label = downloadBitrateDto.label ?: ""
        return DownloadBitrateEntity(
            key,
            label,
            downloadBitrateDto.bitrate,
            downloadBitrateDto.bytespersec
        )
    }

    /**
     * An empty entity list produces a holder wrapping an empty list.
     */
    fun convertEntitiesToDownloadBitrateHolder(downloadBitrateEntities: List<DownloadBitrateEntity>) =
        DownloadBitrateHolder(downloadBitrateEntities.map(::convertEntityToModel))

    fun convertEntityToModel(downloadBitrateEntity: DownloadBitrateEntity) =
        DownloadBitrate(
            downloadBitrateEntity.key,
            downloadBitrateEntity.label,
            downloadBitrateEntity.bitrate,
            downloadBitrateEntity.bytespersec
        )
}
