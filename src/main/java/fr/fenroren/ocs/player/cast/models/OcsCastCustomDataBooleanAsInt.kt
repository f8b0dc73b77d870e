/*
 * Holds the cast custom data that Gson maps to and from JSON keys via SerializedName, where the
 * isLive and isTrailer flags travel as integers rather than booleans. The contentUrl and images
 * fields are marked Transient, so Gson neither writes nor reads them and they live only on the
 * Kotlin side. Callers that need real booleans call convertToOcsCastCustomData, which copies every
 * field into an OcsCastCustomData and turns the two integer flags into booleans.
 */
package fr.fenroren.ocs.player.cast.models

import com.google.gson.annotations.SerializedName

/**
 * Cast custom data in which the boolean values are serialized as int (0 or 1).
 *
 * Use [convertToOcsCastCustomData] to get the equivalent [OcsCastCustomData] with boolean values.
 */
data class OcsCastCustomDataBooleanAsInt(
    @SerializedName("hss_license_url") val licenseUrl: String,
    // Not serialized
    @Transient val contentUrl: String? = null,
    @SerializedName("hss_token") private val hssToken: String? = null,
    @SerializedName("hss_fid") private val hssFid: String? = null,
    @SerializedName("hss_license_custom_data") private val hssLicenseCustomData: String? = null,
    @SerializedName("apiplayduration") val apiPlayResponseTime: String,
    @SerializedName("token") private val token: String? = null,
    @SerializedName("devicea") val deviceA: String,
    @SerializedName("romid") val romId: String,
    @SerializedName("receivermodel") val receiverModel: String,
    @SerializedName("receiverversion") val receiverVersion: String,
    @SerializedName("userid") val userId: String,
    @SerializedName("useri") val userI: String,
    @SerializedName("profileid") val profileId: String,
    @SerializedName("distributor") val distributor: String,
    @SerializedName("preferredlang") val preferredAudioLang: String,
    @SerializedName("preferredTextlang") val preferredTextLang: String,
    @SerializedName("prefered_language") val preferredLanguage: String,
    @SerializedName("mediaObjectId") val cid: String,
    @SerializedName("ocscontentid") val whatsOnId: String,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("duration") val durationISO8601: String, // In ISO_8601 as String
    // Not serialized
    @Transient val images: List<String>? = null,
    @SerializedName("isLive") val isLive: Int, // 0 or 1, converted to boolean
    @SerializedName("ocscontentserieid") val ocsContentSeriesId: String,
    @SerializedName("titleyoubora") val titleYoubora: String,
    @SerializedName("isTrailer") val isTrailer: Int, // 0 or 1, converted to boolean
    @SerializedName("playPosition") val playPosition: Long,
    @SerializedName("queue") val queue: List<OcsCastContent>
) {
    // Builds the result by passing every field as a positional argument, so the argument order
    // must match the OcsCastCustomData constructor exactly; swapping two String fields would still
    // compile but put values in the wrong slots. The flags are decided by comparison with zero, so
    // 0 gives false and any other value gives true, not only 1: isLive 1 gives true, and isTrailer
    // 2 also gives true. The private token fields, the Transient fields and the queue list are
    // handed over as they are, with no checks and no changes.
    fun convertToOcsCastCustomData(): OcsCastCustomData =
        OcsCastCustomData(
            licenseUrl,
            contentUrl,
            hssToken,
            hssFid,
            hssLicenseCustomData,
            apiPlayResponseTime,
            token,
            deviceA,
            romId,
            receiverModel,
            receiverVersion,
            userId,
            userI,
            profileId,
            distributor,
            preferredAudioLang,
            preferredTextLang,
            preferredLanguage,
            cid,
            whatsOnId,
            title,
            subtitle,
            durationISO8601, // ISO_8601
            images,
            isLive != 0,
            ocsContentSeriesId,
            titleYoubora,
            isTrailer != 0,
            playPosition,
            queue
        )
}
