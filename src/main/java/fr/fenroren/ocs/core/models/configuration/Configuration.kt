/*
 * Groups the app's settings into one immutable value: on/off flags, counts and timings (some in
 * seconds, androidTvRecoRefresh in no stated unit), subscription codes, and holders that look up
 * icons, download bitrates and links by key.
 */
package fr.fenroren.ocs.core.models.configuration

data class Configuration(
    val youbora: Boolean,
    val androidTvRecoRefresh: Long,
    val simultaneousStreamingControlSeconds: Int,
    val liveRefreshSeconds: Int,
    val liveMaxInactivitySeconds: Int,
    val recoThreshold: Int,
    val subscriptionCodes: List<String>,
    val highRightIconHolder: HighRightIconHolder,
    val downloadBitrateHolder: DownloadBitrateHolder,
    val externalLinkHolder: LinkHolder,
    val legalLinkHolder: LinkHolder,
    val apiLinkHolder: LinkHolder,
    val footerLinkHolder: LinkHolder,
    val notation: Boolean,
)
