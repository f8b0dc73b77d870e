/*
 * A trailer button whose layout is inflated once at construction, with the root background tinted
 * from an optional app-namespace attribute. Enabling or disabling swaps the icon and label colour
 * between white and a disabled grey.
 */
package fr.fenroren.ocs.commons.app.ui.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView

class TrailerButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val icon: ImageView
    private val label: FontTextView

    /**
     * The res-auto namespace, in which custom XML attributes such as backgroundColor are read.
     */
    private val NAMESPACE = "http://schemas.android.com/apk/res-auto"

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_button_trailer, this, true)
        icon = rootView.findViewById(R.id.layout_button_trailer_image)
        label = rootView.findViewById(R.id.layout_button_trailer_label)
        // Reads backgroundColor as a resource id; if there are no attributes, or the attribute is
        // absent, it falls back to grey_dark.
        val colorRes = if (attrs == null) R.color.grey_dark else attrs.getAttributeResourceValue(
                NAMESPACE,
                "backgroundColor",
                R.color.grey_dark
        )
        rootView.findViewById<View>(R.id.layout_button_trailer_root).backgroundTintList =

                ContextCompat.getColorStateList(context, colorRes)
    }

    /**
     * Not called from init, so the starting icon and colours come from the inflated layout until
     * setEnabled is first called.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val color = if (enabled) ContextCompat.getColor(context, R.color.white)
        else ContextCompat.getColor(context, R.color.grey_disabled)
        // Sets the icon drawable again on every call before tinting it, so both states use the
        // same tinted ic_trailer image.
        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_trailer))
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color))
        label.setTextColor(color)
    }
}
