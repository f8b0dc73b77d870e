/*
 * Holds the app configuration parsed from JSON by Gson, with each @SerializedName giving the JSON
 * key for its property. LinkDto is reused for the external, legal, API and footer link groups,
 * while download bitrates and published versions have their own DTOs.
 */
package fr.fenroren.ocs.core.remote.dto.configuration

import com.google.gson.annotations.SerializedName

/**
 * The icon map and every list are nullable and default to null, so a Kotlin caller may leave them
 * out; the Boolean and the five numeric settings have no default and must be passed.
 */
data class ConfigurationDto(
    @SerializedName("highrighticons")
    var highRightIconsMap: Map<String, String>? = null,

    @SerializedName("Youbora")
    var youbora: Boolean,

    @SerializedName("simultaneousstreamingcontrol_refresh")
    var simultaneousStreamingControlSeconds: Int,

    @SerializedName("liverefresh")
    var liveRefreshSeconds: Int,

    @SerializedName("livemaxinactivity")
    var liveMaxInactivitySeconds: Int,

    @SerializedName("recothreshold")
    var recoThreshold: Int,

    @SerializedName("externallinks")
    var externalLinkDtos: List<LinkDto>? = null,

    @SerializedName("downloadbitrates")
    var downloadBitrateDtos: List<DownloadBitrateDto>? = null,

    @SerializedName("legallinks")
    var legalLinkDtos: List<LinkDto>? = null,

    @SerializedName("apilinks")
    var apiLinkDtos: List<LinkDto>? = null,

    @SerializedName("footerlinks")
    var footerLinkDtos: List<LinkDto>? = null,

    @SerializedName("subscriptioncodes")
    var subscriptionCodes: List<String>? = null,

    @SerializedName("androidtvrecorefresh")
    var androidTvRecoRefresh: Long,

    @SerializedName("lastversionpublished")
    var lastPublishedVersion: List<LastPublishedVersionDto>? = null
)
