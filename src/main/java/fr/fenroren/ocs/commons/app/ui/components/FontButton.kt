/*
 * Material button whose text uses a typeface loaded from app assets, chosen by an optional
 * fonttype XML attribute.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

class FontButton : MaterialButton {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs){

        // Reads fonttype as an int and falls back to the light font when attrs or the attribute is
        // missing.
        val fontTypeValue: Int = attrs?.getAttributeIntValue(NAMESPACE, "fonttype", DEFAULT_FONT) ?: DEFAULT_FONT
        val fontType = FontType.getFontType(fontTypeValue)
        val myTypeface: Typeface = Typeface.createFromAsset(context.assets, fontType)
        overrideTypeface = myTypeface
        setTypeface(overrideTypeface)
    }

    private val NAMESPACE: String = "http://schemas.android.com/apk/res-auto"
    private val DEFAULT_FONT: Int = FontType.FONT_LT.value
    private val overrideTypeface: Typeface

    /**
     * Ignores the argument and reapplies overrideTypeface, so styles or callers cannot swap the
     * font later.
     */
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(overrideTypeface)
    }
}
