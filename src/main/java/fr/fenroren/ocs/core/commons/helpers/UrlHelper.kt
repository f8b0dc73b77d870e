/*
 * Form-encodes a string as UTF-8 via URLEncoder; spaces become +.
 */
package fr.fenroren.ocs.core.commons.helpers

import java.net.URLEncoder

class UrlHelper {

    fun urlEncode(url: String): String {
        return URLEncoder.encode(url, "UTF-8")
    }
}
