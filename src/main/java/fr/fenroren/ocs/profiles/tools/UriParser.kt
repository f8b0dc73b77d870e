/*
 * Turns a string into an Android Uri by delegating to Uri.parse.
 */
package fr.fenroren.ocs.profiles.tools

import android.net.Uri

class UriParser {
    fun parseUri(uriString: String): Uri {
        // Uri.parse does not validate, so malformed input still returns a Uri.
        return Uri.parse(uriString)
    }
}
