/*
 * Loads images from URLs or drawable resources into ImageViews through the generated Glide request
 * API, with optional per-corner rounding. Each public load method returns early on a null view or
 * a missing source, builds a request and passes it to load(). load() adds the shared placeholder
 * unless it is disabled, sets disk caching, starts the request, and logs any exception instead of
 * throwing it. unload clears a view's request and also logs failures rather than throwing.
 */
package fr.fenroren.ocs.core.commons.helpers

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.extensions.GlideRequest
import fr.fenroren.ocs.core.commons.extensions.GlideRequests

class ImageLoaderHelper(
  private val glideRequest: GlideRequests,
  private val placeHolderProvider: ImagePlaceHolderProvider,
  private val logger: Logger
) {
  private val LOG_TAG = ImageLoaderHelper::class.java.name

  fun loadImage(url: String, target: ImageView?, deactivatePlaceHolder: Boolean = false) {
    if (url.isBlank() || target == null) {
      return
    }
    val requestBuilder = glideRequest.load(url)
    load(requestBuilder, target, deactivatePlaceHolder)
  }

  fun loadRoundedImage(
    url: String,
    target: ImageView?,
    topLeftRadius: Float,
    topRightRadius: Float,
    bottomRightRadius: Float,
    bottomLeftRadius: Float,
    deactivatePlaceHolder: Boolean = false
  ) {
    if (url.isBlank() || target == null) {
      return
    }
    val requestBuilder = glideRequest
      .load(url)
      .transform(GranularRoundedCorners(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius))

    load(requestBuilder, target, deactivatePlaceHolder)
  }

  fun loadDrawable(@DrawableRes drawableId: Int, target: ImageView?, deactivatePlaceHolder: Boolean = false) {
    // -1 is treated as "no drawable", so the call does nothing.
    if (drawableId == -1 || target == null) {
      return
    }
    val requestBuilder = glideRequest.load(drawableId)
    load(requestBuilder, target, deactivatePlaceHolder)
  }

  private fun load(requestBuilder: GlideRequest<Drawable>, target: ImageView, deactivatePlaceHolder: Boolean) {
    try {
      if (!deactivatePlaceHolder) {
        requestBuilder.placeholder(placeHolderProvider.drawableId)
      }
      requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA)
      // into() starts the request for this view, replacing any request Glide already tied to it.
      requestBuilder.into(target)
    } catch (e: Exception) {
      logger.e(LOG_TAG, e.message ?: "an error occurred without message", e)
    }
  }

  fun unload(target: ImageView?) {
    if (target == null) {
      return
    }
    try {
      glideRequest.clear(target)
    } catch (e: Exception) {
      logger.e(LOG_TAG, e.message ?: "an error occurred without message", e)
    }
  }
}
