/*
 * A play control that, unlike the download button, is inflated only once, at construction, in a
 * vertical or horizontal layout; its icon and label views are kept for later redraws. Construction
 * also settles the background from XML attributes. drawButton then sets the enabled state, icon
 * tint and label visibility each time it is called.
 */
package fr.fenroren.ocs.commons.app.ui.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView

class PlayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attrs, defStyle) {
    private val icon: ImageView
    private val label: FontTextView
    private val NAMESPACE = "http://schemas.android.com/apk/res-auto"
    private val isLabeled: Boolean
    private val orientationFlag: Int?

    init {
        // The default 1 equals LinearLayout.VERTICAL. Null attrs give null, which selects the
        // horizontal layout.
        this.orientationFlag = attrs?.getAttributeIntValue(NAMESPACE, "layout_orientation", 1)
        val view = when(orientationFlag) {
            LinearLayout.VERTICAL -> LayoutInflater.from(context).inflate(R.layout.layout_button_play, this, true)
            else -> LayoutInflater.from(context).inflate(R.layout.layout_button_play_horizontal, this, true)
        }

        icon = view.findViewById(R.id.layout_button_play_image)
        label = view.findViewById(R.id.layout_button_play_label)
        this.isLabeled = attrs?.getAttributeBooleanValue(NAMESPACE, "labeled", false) ?: false

        // The ripple drawable is set before the tint below, so the tint applies to it when both
        // are used.
        val rippleEffectBorderless = attrs?.getAttributeBooleanValue(NAMESPACE, "rippleEffectBorderless", false) ?: false
        if (rippleEffectBorderless) {
            val root = view.findViewById<View>(R.id.layout_button_play_root)
            root.background = ContextCompat.getDrawable(context, R.drawable.ripple_effect_borderless)
        }

        val transparentBackground = attrs?.getAttributeBooleanValue(NAMESPACE, "transparentBackground", false) ?: false
        if (transparentBackground) {
            val root = view.findViewById<View>(R.id.layout_button_play_root)
            root.backgroundTintList = ContextCompat.getColorStateList(context, android.R.color.transparent)
        } else {
            // Reads a colour resource id, falling back to grey_dark when the attribute is absent
            // or attrs is null.
            val backgroundColor = attrs?.getAttributeResourceValue(NAMESPACE, "backgroundColor", R.color.grey_dark) ?: R.color.grey_dark
            val root = view.findViewById<View>(R.id.layout_button_play_root)
            root.backgroundTintList = ContextCompat.getColorStateList(context, backgroundColor)
        }
    }

    fun drawButton(enabled: Boolean) {
        // Disabling also sets the view's enabled flag, not just the colours.
        this.isEnabled = enabled
        val colorRes: Int = when (enabled) {
            true   -> R.color.white
            else -> R.color.grey_disabled_icon
        }

        val color = ContextCompat.getColor(context, colorRes)

        // The icon drawable is reset on every call before being tinted with the chosen colour.
        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_play))
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color))

        // The label is shown only when the labeled attribute was set; GONE removes the label and
        // frees its space in the layout.
        when (isLabeled) {
            true   -> {
                label.visibility = View.VISIBLE
                label.setTextColor(color)
            }
            else -> {
                label.visibility = View.GONE
            }
        }
    }
}
