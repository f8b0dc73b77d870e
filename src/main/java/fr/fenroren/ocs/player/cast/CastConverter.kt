/*
 * Converts cast media descriptions in both directions between the app's OcsCastCustomData and
 * OcsCastContent models and the MediaInfo types of two cast SDKs, Google Cast and
 * com.orange.labs.cast. Outgoing content is built from OcsCastCustomData as a metadata object plus
 * the whole model serialized as JSON custom data. Incoming MediaInfo is read back by deserializing
 * that custom data and merging it with the title, subtitle, images and duration from the SDK
 * metadata. The Gson instance is the only shared state and serves both directions, so the JSON
 * written by serializeCustomData has the shape deserializeCustomData expects.
 */
package fr.fenroren.ocs.player.cast

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData
import fr.fenroren.ocs.player.cast.models.OcsCastCustomDataBooleanAsInt
import org.json.JSONObject

class CastConverter(private val logger: Logger) {

    private val LOG_TAG: String = CastConverter::class.java.name

    /**
     * Used for both writing and reading custom data, so field names match in both directions.
     */
    private val gson = Gson()

    /**
     * Returns null only when the MediaInfo is null. When custom data is missing or unreadable,
     * each custom-data field falls back to an empty string, false or an empty list. detailLink
     * comes from the first queue entry, so an empty queue also yields an empty string.
     */
    fun buildOcsCastContent(googleCastContent: MediaInfo?): OcsCastContent? {

        return googleCastContent?.let {

            val ocsCastCustomData: OcsCastCustomData? = deserializeCustomData(it.customData)

            OcsCastContent(

                cid = (ocsCastCustomData?.cid ?: ""),
                whatsOnId = (ocsCastCustomData?.whatsOnId ?: ""),
                title = (it.metadata?.getString(MediaMetadata.KEY_TITLE) ?: ""),
                subTitle = (it.metadata?.getString(MediaMetadata.KEY_SUBTITLE) ?: ""),
                durationMillis = it.streamDuration,
                images = (it.metadata?.images?.map { image ->
                    image.url.toString()
                } ?: emptyList()),
                isLive = (ocsCastCustomData?.isLive ?: false),
                detailLink = (ocsCastCustomData?.queue?.getOrNull(0)?.detailLink ?: ""),
                titleYoubora = (ocsCastCustomData?.titleYoubora ?: ""),
                isTrailer = (ocsCastCustomData?.isTrailer ?: false),
                queue = ocsCastCustomData?.queue ?: emptyList()
            )
        }
    }

    /**
     * A null contentUrl becomes an empty string. The custom data embeds the full model, which lets
     * buildOcsCastContent recover cid, queue and flags from a loaded session.
     */
    fun buildGoogleCastContent(ocsCastCustomData: OcsCastCustomData): MediaInfo {
        return MediaInfo.Builder(ocsCastCustomData.contentUrl ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("videos/mp4")
            .setMetadata(buildGoogleCastMetadata(ocsCastCustomData))
            .setCustomData(serializeCustomData(ocsCastCustomData))
            .setStreamDuration(ocsCastCustomData.getDurationMillis())
            .build()
    }

    private fun buildGoogleCastMetadata(ocsCastCustomData: OcsCastCustomData): MediaMetadata {
        return MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, ocsCastCustomData.title)
            putString(MediaMetadata.KEY_SUBTITLE, ocsCastCustomData.subtitle)
            // Each image string is parsed as a Uri in list order, and a null image list adds no
            // images.
            ocsCastCustomData.images?.forEach { addImage(WebImage(Uri.parse(it))) }
        }
    }

    /**
     * Same mapping as the Google overload, but title and subtitle are read under plain string keys
     * matching those written by buildOrangeCastMetadata, and the result is logged.
     */
    fun buildOcsCastContent(orangeCastContent: com.orange.labs.cast.MediaInfo?): OcsCastContent? {
        return orangeCastContent?.let {

            val ocsCastCustomData: OcsCastCustomData? = deserializeCustomData(it.customData)

            OcsCastContent(

                cid = (ocsCastCustomData?.cid ?: ""),
                whatsOnId = (ocsCastCustomData?.whatsOnId ?: ""),
                title = (it.metadata?.getString("title") ?: ""),
                subTitle = (it.metadata?.getString("subtitle") ?: ""),
                durationMillis = it.streamDuration,
                images = (it.metadata?.images?.map { image ->
                    image.url.toString()
                } ?: emptyList()),
                isLive = (ocsCastCustomData?.isLive ?: false),
                detailLink = (ocsCastCustomData?.queue?.getOrNull(0)?.detailLink ?: ""),
                titleYoubora = (ocsCastCustomData?.titleYoubora ?: ""),
                isTrailer = (ocsCastCustomData?.isTrailer ?: false),
                queue = ocsCastCustomData?.queue ?: emptyList()
            ).also { ocsCastContent ->
                logger.d(LOG_TAG, "_CAST_ buildOcsCastContent from orangeCastContent::ocsCastContent = $ocsCastContent")
            }
        }
    }

    fun buildOrangeCastContent(ocsCastCustomData: OcsCastCustomData): com.orange.labs.cast.MediaInfo {
        logger.d(LOG_TAG, "_CAST_ buildOrangeCastContent::ocsCastCustomData = $ocsCastCustomData")
        return com.orange.labs.cast.MediaInfo.Builder(ocsCastCustomData.contentUrl ?: "")
            .setStreamType(1)
            .setContentType("videos/mp4")
            .setMetadata(buildOrangeCastMetadata(ocsCastCustomData))
            .setCustomData(serializeCustomData(ocsCastCustomData))
            .setStreamDuration(ocsCastCustomData.getDurationMillis())
            .build()
    }

    private fun buildOrangeCastMetadata(ocsCastCustomData: OcsCastCustomData): com.orange.labs.cast.MediaMetadata {
        return com.orange.labs.cast.MediaMetadata(1).apply {
            putString("title", ocsCastCustomData.title)
            // An empty or whitespace-only subtitle is stored as one space, so this key never holds
            // an empty string.
            putString("subtitle", ocsCastCustomData.subtitle.ifBlank { " " })
            ocsCastCustomData.images?.forEach { addImage(com.orange.labs.cast.common.oms.images.WebImage(Uri.parse(it))) }
        }.also { mediaMetadata ->
            logger.d(LOG_TAG, "_CAST_ buildOrangeCastMetadata::contentMetadata title = ${mediaMetadata.metadata.getValue("title")}")
            logger.d(LOG_TAG, "_CAST_ buildOrangeCastMetadata::contentMetadata subtitle = ${mediaMetadata.metadata.getValue("subtitle")}")
            logger.d(LOG_TAG, "_CAST_ buildOrangeCastMetadata::contentMetadata images = ${mediaMetadata.images}")
        }
    }

    /**
     * Returns null for null input or when neither parse succeeds. Any exception from the first
     * parse triggers the second attempt, and any exception from that attempt is swallowed.
     */
    fun deserializeCustomData(customDataAsJson: JSONObject?): OcsCastCustomData? {
        if (customDataAsJson == null) return null
        logger.d(LOG_TAG, "_CAST_ deserializeCustomData")
        try {
            return gson.fromJson(customDataAsJson.toString(), OcsCastCustomData::class.java)
        } catch (e: Exception) {
            // Fallback for custom data whose booleans are sent as integers
            try {
            return gson.fromJson(customDataAsJson.toString(), OcsCastCustomDataBooleanAsInt::class.java)
                .convertToOcsCastCustomData()
            }
            catch (e:Exception){
                return null
            }
        }
    }

    /**
     * Goes through a Gson JSON string because the MediaInfo builders take an org.json JSONObject.
     */
    private fun serializeCustomData(customData: OcsCastCustomData) =
        JSONObject(gson.toJson(customData))
}
