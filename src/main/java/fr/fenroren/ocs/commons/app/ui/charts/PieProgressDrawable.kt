package fr.fenroren.ocs.commons.app.ui.charts

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Pie slice filled clockwise from 12 o'clock. The level is the filled percentage (0 to 100), as
 * PieView sets it.
 */
class PieProgressDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val oval = RectF()

    var color: Int
        get() = paint.color
        set(value) {
            // Setting the colour resets the paint alpha, so the current alpha is kept.
            val currentAlpha = paint.alpha
            paint.color = value
            paint.alpha = currentAlpha
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val percent = level.coerceIn(0, 100)
        oval.set(bounds)
        canvas.drawArc(oval, -90f, 360f * percent / 100f, true, paint)
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = paint.alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
