/*
 * Loads the play, pause and stop icons once, at construction, from the given context; each one is
 * nullable because ContextCompat.getDrawable may return null.
 */
package fr.fenroren.ocs.player.cast.models

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.player.R

internal class CastDrawableProvider constructor(context: Context) {

  val playIconDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_app_play)
  val pauseIconDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_app_pause)
  val stopIconDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_stop)

}
