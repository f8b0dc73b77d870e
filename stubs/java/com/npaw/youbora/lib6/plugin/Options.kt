// Stand-in for the Youbora (NPAW) analytics library (not served by any registry): the settings of an analytics session.
package com.npaw.youbora.lib6.plugin

import android.os.Bundle

class Options {
    /**
     * Youbora's options start enabled, but this stub starts disabled, so the Plugin stub logs
     * nothing until this is set true.
     */
    var isEnabled: Boolean = false
    var isParseManifest: Boolean = false
    var isParseCdnNode: Boolean = false
    var isHttpSecure: Boolean = false
    var isAutoDetectBackground: Boolean = false
    var accountCode: String? = null
    var username: String? = null
    var deviceCode: String? = null
    var contentTitle: String? = null
    var program: String? = null
    var contentDuration: Double? = null
    var contentIsLive: Boolean? = null
    var contentResource: String? = null
    var networkConnectionType: String? = null
    var parseCdnNodeList: ArrayList<String>? = null
    var adIgnore: Boolean? = null
    var userObfuscateIp: Boolean? = null
    var userType: String? = null
    var contentIsLiveNoSeek: Boolean? = null
    var contentCustomDimension1: String? = null
    var contentCustomDimension2: String? = null
    var contentCustomDimension3: String? = null
    var contentCustomDimension4: String? = null
    var contentCustomDimension5: String? = null
    var contentCustomDimension6: String? = null
    var contentCustomDimension7: String? = null
    var contentCustomDimension8: String? = null
    var contentCustomDimension9: String? = null
    var contentCustomDimension10: String? = null
    var contentCustomDimension11: String? = null
    var contentCustomDimension12: String? = null
    var contentCustomDimension13: String? = null
    var contentCustomDimension14: String? = null
    var contentCustomDimension15: String? = null
    var contentMetadata: Bundle? = null
}
