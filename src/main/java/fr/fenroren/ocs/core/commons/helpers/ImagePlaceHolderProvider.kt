/*
 * Holds the drawable resource id that image loads show as a placeholder.
 */
package fr.fenroren.ocs.core.commons.helpers

import androidx.annotation.DrawableRes

data class ImagePlaceHolderProvider(@DrawableRes val drawableId: Int)
