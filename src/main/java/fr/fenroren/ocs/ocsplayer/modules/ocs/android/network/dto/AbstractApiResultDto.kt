/*
 * Carries request timing and response headers alongside parsed results, starting at 0 and null.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto

import okhttp3.Headers

abstract class AbstractApiResultDto
{
    var durationRequestMillis : Long = 0
    var headers : Headers? = null
}
