/*
 * Forwards each line from an OkHttp logging interceptor to the app debug logger under the shared
 * log tag.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

import okhttp3.logging.HttpLoggingInterceptor

internal class HttpLogger: HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Logger.d(ConstantsCore.LOG_TAG, message)
    }
}
