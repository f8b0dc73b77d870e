/*
 * Bundles the inputs for a play-URL request: an optional bearer token, device identifiers,
 * delivery, and codec and Widevine capabilities.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params

class PlayUrlsRequestParams(
    val bearerToken: String?,
    val widevineLevel: Int,
    val isH265Supported: Boolean,
    val cid: String,
    val delivery: String,
    val deviceId: String,
    val romId: String,
    val deviceName: String? = null,
    val deviceIdToReplace: String? = null
)
