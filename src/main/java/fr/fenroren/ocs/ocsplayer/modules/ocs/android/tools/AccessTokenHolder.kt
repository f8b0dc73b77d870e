/*
 * Holds one mutable access token string, null until something assigns it.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools

class AccessTokenHolder {
    var accessToken: String? = null
}
