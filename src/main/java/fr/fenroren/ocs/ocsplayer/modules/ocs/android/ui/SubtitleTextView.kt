/*
 * Subtitle text view that always uses a bundled font and draws each line with a dark outline under
 * the normal fill. Every setTypeface call is redirected to the asset font, so styles or callers
 * cannot replace it. onDraw paints the text twice with different paint settings, and a drawing
 * flag makes invalidate do nothing meanwhile, so the colour changes made during a draw do not
 * schedule another draw.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class SubtitleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    private var isDrawing: Boolean = false
    /**
     * Loaded from the app's assets when the view is built; setTypeface always applies this font
     * and ignores its argument.
     */
    private val specificTypeFace: Typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeuePan-55-Roman.otf")

    init {
        setTypeface(specificTypeFace)
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(specificTypeFace)
    }

    // Draws the text twice: first a stroked outline, then the filled text on top
    override fun onDraw(canvas: Canvas) {
        isDrawing = true
        // The caller's colour is saved so it can be restored for the fill pass after the outline
        // pass uses the subtitle colour.
        val originalTextColor = currentTextColor
        val subtitleColor = ContextCompat.getColor(context, R.color.black_subtitle)

        paint.strokeWidth = 2f
        // setTextColor would normally invalidate the view; with isDrawing true that call is
        // ignored, so drawing does not loop.
        setTextColor(subtitleColor)
        paint.style = Paint.Style.STROKE
        super.onDraw(canvas)

        setTextColor(originalTextColor)
        paint.style = Paint.Style.FILL
        isDrawing = false
        super.onDraw(canvas)
    }

    override fun invalidate() {
        // Skipping invalidation during onDraw stops each frame from requesting yet another redraw.
        if (isDrawing) return

        super.invalidate()
    }
}
