/*
 * Text view that picks an asset typeface from the fonttype XML attribute the same way FontButton
 * does, and reports each measure pass to an optional listener.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FontTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle){

        val fontTypeValue: Int = attrs?.getAttributeIntValue(NAMESPACE, "fonttype", DEFAULT_FONT) ?: DEFAULT_FONT
        val fontType = FontType.getFontType(fontTypeValue)
        val myTypeface: Typeface = Typeface.createFromAsset(context.assets, fontType)
        overrideTypeface = myTypeface
        setTypeface(overrideTypeface)
    }

    interface FontTextViewListener {
        fun onMeasured(fontTextView: FontTextView)
    }

    /**
     * Only one listener is held; setting another replaces it, and nothing is reported until one is
     * set.
     */
    private var fontTextViewListener: FontTextViewListener? = null
    fun setFontTextViewListener(listener: FontTextViewListener) {
        this.fontTextViewListener = listener
    }

    private val NAMESPACE: String = "http://schemas.android.com/apk/res-auto"
    private val DEFAULT_FONT: Int = FontType.FONT_LT.value
    private val overrideTypeface: Typeface

    /**
     * Keeps overrideTypeface whatever typeface is passed in.
     */
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(overrideTypeface)
    }

    /**
     * The listener is called after super.onMeasure, so it can read the measured width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        fontTextViewListener?.onMeasured(this)
    }
}
