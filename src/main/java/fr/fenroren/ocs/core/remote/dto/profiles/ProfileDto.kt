/*
 * Mutable profile record whose fields default to null or false, so any unset value keeps that
 * default.
 */
package fr.fenroren.ocs.core.remote.dto.profiles

data class ProfileDto(
    var id: String? = null,
    var name: String? = null,
    var avatarid: String? = null,
    var ischild: Boolean = false,
    var externalid: String? = null,
    var orangeprofile: Boolean = false,
    var avatarurl: String? = null,
    var avatarurlname: String? = null,
)
