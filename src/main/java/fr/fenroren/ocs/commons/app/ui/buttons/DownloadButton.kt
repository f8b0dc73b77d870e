/*
 * Draws a download control whose look is rebuilt for each state: loading, not downloaded, queued,
 * downloading, paused, error and completed. Every draw method empties the container, inflates a
 * state layout, reapplies the optional borderless ripple, and then fills in progress, icon and
 * label. All states except loading pick a vertical or horizontal layout by orientationFlag and
 * then apply the shared label tweaks. XML attributes are read once at construction into read-only
 * flags, so they stay fixed for the view's life. The only mutable state is lastProgress, which
 * drives the downloading animation.
 */
package fr.fenroren.ocs.commons.app.ui.buttons

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontTextView

class DownloadButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Every attribute below is looked up under this namespace URI, so XML must declare it with the
     * res-auto prefix.
     */
    private val NAMESPACE = "http://schemas.android.com/apk/res-auto"
    private val isRippleBorderless: Boolean
    private val isLabelSmall: Boolean
    private val hideLabelOnReadyToDownload: Boolean
    private val hideLabelOnDownloadCompleted: Boolean
    private val labelOnBottom: Boolean
    /**
     * The percent last shown by drawForDownloading. It is the start point of the next progress
     * animation, and no other state changes it.
     */
    private var lastProgress: Int = 0
    /**
     * Null when no attributes are supplied, which sends every state to its horizontal layout. When
     * attributes exist but omit layout_orientation, the default 1 equals LinearLayout.VERTICAL.
     */
    private val orientationFlag: Int?

    init {
        this.isRippleBorderless =
            attrs?.getAttributeBooleanValue(NAMESPACE, "rippleEffectBorderless", false) ?: false
        // The elvis operator binds tighter than the comparison, so this reads (value ?: -1) > 0.
        // Any positive labelTextSize turns the small label on, and a missing attribute or null
        // attrs leaves it off.
        this.isLabelSmall = attrs?.getAttributeIntValue(NAMESPACE, "labelTextSize", -1) ?: -1 > 0
        this.hideLabelOnReadyToDownload =
            attrs?.getAttributeBooleanValue(NAMESPACE, "hideLabelOnReadyToDownload", false) ?: false
        this.hideLabelOnDownloadCompleted =
            attrs?.getAttributeBooleanValue(NAMESPACE, "hideLabelOnDownloadCompleted", false) ?: false
        this.labelOnBottom =
            attrs?.getAttributeBooleanValue(NAMESPACE, "labelOnBottom", false) ?: false
        this.orientationFlag = attrs?.getAttributeIntValue(NAMESPACE, "layout_orientation", 1)
        // The button starts in the not-downloaded state, greyed out, until a caller redraws it.
        drawForNotDownloaded(false)
    }

    fun drawForLoading() {
        // Loading has a single layout, so it skips both the orientation choice and the label
        // setup.
        removeAllViewsInLayout()
        LayoutInflater.from(context).inflate(R.layout.layout_button_download_loading, this)
        setupBackground()
    }

    fun drawForNotDownloaded(enabled: Boolean) {
        // Clearing first keeps the newly inflated state layout from stacking on top of the
        // previous one; every draw method below starts the same way.
        removeAllViewsInLayout()

        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_ready, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_ready_horizontal, this)
        }

        setupBackground()

        // Enabled tints the icon and label white; disabled uses the grey icon colour.
        val colorRes: Int = when (enabled) {
            true   -> R.color.white
            else ->  R.color.grey_disabled_icon
        }

        val color = ContextCompat.getColor(context, colorRes)

        val imageLabel = findViewById<ImageView>(R.id.layout_button_download_root_download_image)
        ImageViewCompat.setImageTintList(imageLabel, ColorStateList.valueOf(color))

        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        // The label is looked up as optional here, so a layout without it only gets the icon tint.
        val label = findViewById<FontTextView?>(R.id.layout_button_download_root_download_label)
        label?.setTextColor(color)
        label?.let {
            setupLabelUI(
                root = root,
                label = it
            )
        }
        // INVISIBLE hides the text but keeps its space in the layout.
        label?.visibility = when (hideLabelOnReadyToDownload) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    fun drawForCompleted() {
        removeAllViewsInLayout()

        // Completed shows the delete layout; unlike the ready state, its label is looked up as
        // non-null.
        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_delete, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_delete_horizontal, this)
        }

        setupBackground()

        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        val label = findViewById<FontTextView>(R.id.layout_button_download_root_delete_label)

        setupLabelUI(
            root = root,
            label = label
        )

        label.visibility = when (hideLabelOnDownloadCompleted) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    fun drawForStopped(percentProgression: Int) {
        removeAllViewsInLayout()

        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_progress, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_progress_horizontal, this)
        }
        setupBackground()

        // Paused reuses the downloading layout but sets the bar directly, without animation, and
        // swaps in the pause icon and the paused text.
        val progressBar = findViewById<ProgressBar?>(R.id.layout_button_download_root_progress_progress)
        progressBar?.progress = percentProgression

        val image = findViewById<ImageView?>(R.id.layout_button_download_root_progress_image)
        image?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_pause))

        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        val label = findViewById<FontTextView>(R.id.layout_button_download_root_progress_label)
        label.text = context.getString(R.string.button_download_paused)

        setupLabelUI(
            root = root,
            label = label
        )
    }

    fun drawForQueued(percentProgression: Int, queuePosition: Int, queueSize: Int) {
        removeAllViewsInLayout()
        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_queued, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_queued_horizontal, this)
        }

        setupBackground()

        val progressBar =
            findViewById<ProgressBar>(R.id.layout_button_download_root_queued_progress)
        progressBar.progress = percentProgression
        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        val label = findViewById<FontTextView>(R.id.layout_button_download_root_queued_label)

        // Shows the place in the queue: for example, position 2 of 5 gives "2/5".
        label.text = "$queuePosition/$queueSize"

        setupLabelUI(
            root = root,
            label = label
        )
    }

    fun drawForDownloading(percentProgression: Int) {
        removeAllViewsInLayout()
        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_progress, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_progress_horizontal, this)
        }

        setupBackground()

        val progressBar = findViewById<ProgressBar>(R.id.layout_button_download_root_progress_progress)
        // Animates from lastProgress to the new value over 500 ms; for example, 20 followed by 35
        // slides the bar from 20 to 35. lastProgress is then updated, so the next call starts
        // where this one ends.
        val animation = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, percentProgression)
        animation.duration = 500
        animation.start()
        lastProgress = percentProgression
        val image = findViewById<ImageView?>(R.id.layout_button_download_root_progress_image)
        image?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download))
        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        val label = findViewById<FontTextView>(R.id.layout_button_download_root_progress_label)
        label.text = "$percentProgression %"

        setupLabelUI(
            root = root,
            label = label
        )
    }

    fun drawForError(percentProgression: Int) {
        removeAllViewsInLayout()
        when (orientationFlag) {
            LinearLayout.VERTICAL ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_error, this)
            else ->
                LayoutInflater.from(context).inflate(R.layout.layout_button_download_error_horizontal, this)
        }

        setupBackground()
        // Error keeps the progress reached, set without animation, and shows it as text such as
        // "42 %".
        val progressBar = findViewById<ProgressBar>(R.id.layout_button_download_root_error_progress)
        progressBar.progress = percentProgression
        val root = findViewById<ConstraintLayout>(R.id.layout_button_download_root)
        val label = findViewById<FontTextView>(R.id.layout_button_download_root_error_label)
        label.text = "$percentProgression %"

        setupLabelUI(
            root = root,
            label = label
        )
    }

    private fun setupBackground() {
        // This must run after inflation, because it looks up the root of the layout just added.
        // Without the flag, the layout's own background is kept.
        if (isRippleBorderless) {
            val root = findViewById<View?>(R.id.layout_button_download_root)
            root?.background = ContextCompat.getDrawable(context, R.drawable.ripple_effect_borderless)
        }
    }

    private fun setupLabelUI(root: ConstraintLayout, label: FontTextView) {
        // A positive labelTextSize attribute acts only as a switch; the size applied is always
        // 13sp.
        if (isLabelSmall) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

        if (labelOnBottom) {
            // Copies the root's current constraints, drops the label's top anchor and reapplies
            // them, so only the label's remaining constraints place it. This is redone on every
            // draw because each inflate brings fresh constraints.
            val constraintSet = ConstraintSet()
            constraintSet.clone(root)
            constraintSet.clear(label.id, ConstraintSet.TOP)
            constraintSet.applyTo(root);
        }
    }
}
