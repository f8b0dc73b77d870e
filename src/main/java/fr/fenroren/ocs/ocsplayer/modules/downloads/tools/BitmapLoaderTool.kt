/*
 * Requests an image as a Bitmap through Glide and hands the result to the caller's listener rather
 * than returning it, so callers must react in the listener callbacks.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.tools

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads

internal class BitmapLoaderTool {
    fun loadBitmap(context: Context, url: String?, requestListener: RequestListener<Bitmap>) {
        try {
            // submit() starts the request asynchronously; only exceptions thrown while building or
            // submitting it land in the catch below, and they are logged, not rethrown.
            Glide.with(context)
                .asBitmap()
                .load(url)
                .addListener(requestListener)
                .submit()
        } catch (e: Exception) {
            Logger.e(ConstantsDownloads.LOG_TAG, "error", e)
        }
    }
}
