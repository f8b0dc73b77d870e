/*
 * Converts Android Uri values to their string form and back, using toString and Uri.parse.
 */
package fr.fenroren.ocs.core.repositories.converters

import android.net.Uri

import fr.fenroren.ocs.core.commons.Logger

class UriConverter(
    private val logger: Logger
) {

    fun convertUriToString(uri: Uri): String =
        uri.toString()

    fun convertStringToUri(uriString:String): Uri =
        Uri.parse(uriString)

}
