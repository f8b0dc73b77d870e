/*
 * Loads a remote image into an ImageView with Glide and caches the downloaded data on disk.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs

class ImageLoaderTool(private val context: Context) {
    fun loadImage(url: String?, target: ImageView?) {
        // If the view or the URL is null, nothing happens: no request is made and nothing is
        // logged.
        target?.let {
            url?.let {
                try {
                    Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(target)
                } catch (e: Exception) {
                    // Only exceptions thrown while the request is being set up reach this catch;
                    // they are logged and not rethrown.
                    Logger.e(ConstantsOcs.LOG_TAG, e.message ?: ConstantsOcs.LOG_ERROR_EMPTY_MESSAGE, e)
                }
            }
        }
    }
}
