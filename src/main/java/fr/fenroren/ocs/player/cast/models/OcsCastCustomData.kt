/*
 * Holds the custom data sent with a cast request, mapped to its JSON keys through Gson
 * annotations. Gson skips the two @Transient properties, so contentUrl and images never appear in
 * the JSON. The duration is kept as an ISO-8601 period string, and setDuration and
 * getDurationMillis convert between that string and milliseconds with Joda-Time. Callers therefore
 * work in milliseconds while the serialized form stays textual.
 */
package fr.fenroren.ocs.player.cast.models

import com.google.gson.annotations.SerializedName

import org.joda.time.Period
import org.joda.time.format.ISOPeriodFormat

/**
 * durationISO8601 is the only mutable property, so setDuration can replace it after construction
 * while every other value stays fixed.
 */
data class OcsCastCustomData(
    @SerializedName("hss_license_url")
    val licenseUrl: String,
    @Transient
    val contentUrl: String? = null,
    @SerializedName("hss_token")
    private val hssToken: String? = null,
    @SerializedName("hss_fid")
    private val hssFid: String? = null,
    @SerializedName("hss_license_custom_data")
    private val hssLicenseCustomData: String? = null,
    @SerializedName("apiplayduration")
    val apiPlayResponseTimeSeconds: String,
    @SerializedName("token")
    private val token: String? = null,
    @SerializedName("devicea")
    val deviceA: String,
    @SerializedName("romid")
    val romId: String,
    @SerializedName("receivermodel")
    val receiverModel: String,
    @SerializedName("receiverversion")
    val receiverVersion: String,
    @SerializedName("userid")
    val userId: String,
    @SerializedName("useri")
    val userI: String,
    @SerializedName("profileid")
    val profileId: String,
    @SerializedName("distributor")
    val distributor: String,
    @SerializedName("preferredlang")
    val preferredAudioLang: String,
    @SerializedName("preferredTextlang")
    val preferredTextLang: String,
    @SerializedName("prefered_language")
    val preferredLanguage: String,
    @SerializedName("mediaObjectId")
    val cid: String,
    @SerializedName("ocscontentid")
    val whatsOnId: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("subtitle")
    val subtitle: String,
    @SerializedName("duration")
    var durationISO8601: String = "",
    @Transient
    val images: List<String>? = null,
    @SerializedName("isLive")
    val isLive: Boolean,
    @SerializedName("ocscontentserieid")
    val ocsContentSeriesId: String,
    @SerializedName("titleyoubora")
    val titleYoubora: String,
    @SerializedName("isTrailer")
    val isTrailer: Boolean,
    @SerializedName("playPosition")
    val playPosition: Long,
    @SerializedName("queue")
    val queue: List<OcsCastContent>,
) {

    // Replaces the serialized duration. For example, 5400000 ms becomes a Period of one hour
    // thirty minutes, which prints as PT1H30M.
    fun setDuration(durationMillis: Long) {
        durationISO8601 = formatMillisDurationToIso8601(durationMillis)
    }

    fun getDurationMillis() = parseIso8601DurationToMillis(durationISO8601)

    // An unparsable duration counts as zero
    private fun parseIso8601DurationToMillis(duration: String): Long {
        val period = try {
            ISOPeriodFormat.standard().parsePeriod(duration)
        } catch (e: Exception) {
            Period(0L)
        }
        // toStandardDuration counts each week as seven days and each day as 24 hours. PT1H30M
        // gives back 5400000, so a value written by setDuration round-trips unchanged.
        return period.toStandardDuration().millis
    }

    // Period(long) fills only the hours, minutes, seconds and millis fields. Long durations are
    // therefore printed in hours, never in days, weeks, months or years.
    private fun formatMillisDurationToIso8601(durationMillis: Long) =
        Period(durationMillis).run {
            ISOPeriodFormat.standard().print(this)
        }

}
