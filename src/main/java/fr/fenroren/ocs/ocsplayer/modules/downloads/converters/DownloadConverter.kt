/*
 * Translates download records between the Room row stored in the downloads table and the in-memory
 * model, field by field, in both directions. Nullable text columns become empty strings on the way
 * in, and those strings are written back unchanged, so a null app version or URL reads back as an
 * empty string after a round trip.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.converters

import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.DownloadEntity
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality

class DownloadConverter {
    /**
     * The stored quality column holds a bitrate number that DownloadQuality.fromBitrate turns into
     * a quality value, and a null location is passed to fromLabel as an empty string.
     */
    fun convertEntityToModel(entity: DownloadEntity) =
        DownloadModel(
            contentId = entity.contentId,
            quality = DownloadQuality.fromBitrate(entity.quality),
            startDate = entity.startDate,
            appVersion = entity.appVersion ?: "",
            contentUrl = entity.contentUrl ?: "",
            location = Directory.Location.fromLabel(entity.location ?: ""),
            state = entity.state,
            width = entity.width,
            height = entity.height,
            bitrate = entity.bitrate,
            imageUrl = entity.imageUrl,
            downloadTitle = entity.downloadTitle
        )

    /**
     * Quality is written as the bitrate of the chosen quality and location as its label, mirroring
     * the lookups used when reading.
     */
    fun convertModelToEntity(model: DownloadModel) =
        DownloadEntity(
            contentId = model.contentId,
            quality = model.quality.bitrate,
            startDate = model.startDate,
            appVersion = model.appVersion,
            contentUrl = model.contentUrl,
            location = model.location.label,
            state = model.state,
            width = model.width,
            height = model.height,
            bitrate = model.bitrate,
            imageUrl = model.imageUrl,
            downloadTitle = model.downloadTitle
        )
}
