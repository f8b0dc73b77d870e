/*
 * Binds one real "my programs" item into its row view and keeps the row's buttons and touch
 * handling in step with a shared remove mode. The holder registers with
 * MyProgramsRemoveModeObservable when it is built, so every later mode change calls
 * updateViewHolder. That method stores the flag, rewires the click listeners, then swaps the play
 * and cross icons. bindView must run before any mode change reaches the holder, because
 * updateListeners reads the lateinit listeners that only buildListeners assigns; bindView ends by
 * applying the initial mode itself. Clicks are forwarded to an optional interaction listener, or
 * logged as errors when none is set.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

import kotlin.math.roundToInt

/**
 * It is the ViewHolder used by RecyclerView / MyProgramsContentAdapter to display a RealMyProgramsContent item.
 * It has the explicit behavior definition for each UI item, and listens for the custom RemoveMode component to update listeners and UI accordingly
 */

class RealMyProgramsContentViewHolder(itemView: View, private val imageLoaderHelper: ImageLoaderHelper,
                                      private var highRightIconsHolder: HighRightIconsHolder?,
                                      myProgramsRemoveModeObservable: MyProgramsRemoveModeObservable,
                                      val logger: Logger) : RecyclerView.ViewHolder(itemView) {

    private val LOG_TAG = RealMyProgramsContentViewHolder::class.java.name
    /**
     * Holds the last mode passed to updateViewHolder; updateUi and updateListeners read it instead
     * of taking a parameter.
     */
    private var isRemoveModeActive: Boolean = false
    private var myProgramsContentInteractionListener: MyProgramsContentInteractionListener? = null
    /**
     * Assigned afresh by buildListeners on every bind, each capturing that bind's content item;
     * reading them before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var onDeleteClickListener: View.OnClickListener
    private lateinit var onPictureClickListener: View.OnClickListener
    private lateinit var onTitleClickListener: View.OnClickListener
    private lateinit var onLongClickListener: View.OnLongClickListener


    init {
        // Each mode change is routed to updateViewHolder, so the precondition that bindView has
        // already run applies to these callbacks too.
        myProgramsRemoveModeObservable.addListener(object : MyProgramsRemoveModeListener {
            override fun onStateChanged(removeModeActive: Boolean) {
                updateViewHolder(removeModeActive)
            }
        })
    }

    /**
     * May be null; the built listeners read this field when clicked, not when bound, so setting it
     * after bindView still takes effect.
     */
    fun setInteractionListener(myProgramsContentInteractionListener: MyProgramsContentInteractionListener?) {
        this.myProgramsContentInteractionListener = myProgramsContentInteractionListener
    }

    /**
     * Update the ViewHolder's UI and listeners, taking account of the current remove mode state.
     *
     * @param setRemoveModeActive true if the overall "remove Mode" is now active, false otherwise  
     */
    fun updateViewHolder(setRemoveModeActive: Boolean) {
        isRemoveModeActive = setRemoveModeActive
        // Both steps read isRemoveModeActive, so it has to be assigned just before them.
        updateListeners()
        updateUi()
    }

    /**
     * The ViewHolder is filled here (everything, including the listeners).
     * - images, strings, UI components
     */
    fun bindView(myProgramsContent: MyProgramsContent.RealMyProgramsContent, initialRemoveModeActive: Boolean) {

        // Grab the highRight logical name from the list of logical names (only gets the first one for now)
        val highRightIconResourceId = highRightIconsHolder?.getHighRightIconResourceId(myProgramsContent.highRightIcon.getOrElse(0){""})
                ?: -1
        // -1 is produced by the elvis when highRightIconsHolder is null; any other value is used
        // as a drawable resource id, including whatever the holder returns for the "" queried when
        // highRightIcon is empty. GONE removes the icon's space entirely.
        if (highRightIconResourceId != -1) {
            itemView.findViewById<ImageView>(R.id.content_my_programs_high_right_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context, highRightIconResourceId))
            itemView.findViewById<ImageView>(R.id.content_my_programs_high_right_icon).visibility = View.VISIBLE
        } else
            itemView.findViewById<ImageView>(R.id.content_my_programs_high_right_icon).visibility = View.GONE

        // Clips the container's children to its outline, so the picture inside follows the
        // container's background shape.
        itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_rounded_image_holder).clipToOutline = true

        itemView.findViewById<FontTextView>(R.id.content_my_programs_title).apply {
            // Replaced on every bind; a title measured at more than one line caps the subtitle at
            // one line, otherwise at two, so the pair never exceeds three lines (2 + 1 or 1 + 2).
            setFontTextViewListener(object : FontTextView.FontTextViewListener {
                override fun onMeasured(fontTextView: FontTextView) {
                    if (fontTextView.lineCount > 1) {
                        itemView.findViewById<FontTextView>(R.id.content_my_programs_subtitle).maxLines = 1
                    } else
                        itemView.findViewById<FontTextView>(R.id.content_my_programs_subtitle).maxLines = 2
                }
            })
            text = myProgramsContent.title
        }
        itemView.findViewById<FontTextView>(R.id.content_my_programs_subtitle).text = myProgramsContent.subTitle

        // The picture comes from the item's imageUrl through the injected helper.
        imageLoaderHelper.loadImage(myProgramsContent.imageUrl, itemView.findViewById<ImageView>(R.id.content_my_programs_picture))

        // The position is rounded to the nearest integer and used directly as the progress value,
        // e.g. 42.6 gives 43; anything rounding to 0 or below, such as 0.4, hides the bar.
        // INVISIBLE keeps the bar's space, so the layout does not shift.
        val roundedValue = myProgramsContent.position.roundToInt()
        itemView.findViewById<ProgressBar>(R.id.content_my_programs_progress).apply {
            if (roundedValue > 0) {
                visibility = View.VISIBLE
                progress = roundedValue
            } else
                visibility = View.INVISIBLE
        }

        // The listeners must exist before updateViewHolder attaches them to the views.
        buildListeners(myProgramsContent)
        // A recycled holder is reset to the current mode here, so its icons and listeners never
        // keep the state of a previous item.
        updateViewHolder(initialRemoveModeActive)
    }

    private fun buildListeners(myProgramsContent: MyProgramsContent.RealMyProgramsContent) {
        // These four listeners close over this bind's myProgramsContent, so a recycled holder
        // reports the new item only after this runs again.
        onPictureClickListener = View.OnClickListener() {
            if (myProgramsContentInteractionListener != null) {
                myProgramsContentInteractionListener?.onClickMyProgramsPicture(myProgramsContent)
            } else
                logger.e(LOG_TAG, "MyProgramsContent::onClickListener::onSelectMyProgramsPicture::no listener to notify")
        }

        onTitleClickListener = View.OnClickListener() {
            if (myProgramsContentInteractionListener != null) {
                myProgramsContentInteractionListener?.onClickMyProgramsTitle(myProgramsContent)
            } else
                logger.e(LOG_TAG, "MyProgramsContent::onClickListener::onSelectMyProgramsTitle::no listener to notify")
        }

        onDeleteClickListener = View.OnClickListener() {
            if (myProgramsContentInteractionListener != null) {
                myProgramsContentInteractionListener?.onDeleteMyPrograms(myProgramsContent)
            } else
                logger.e(LOG_TAG, "MyProgramsContent::onClickListener::onDeleteMyPrograms::no listener to notify")
        }
        // Returns true to consume the long press when a listener was notified; otherwise the
        // logger call is mapped to false by let, so the press is left unconsumed.
        onLongClickListener = View.OnLongClickListener {
            if (myProgramsContentInteractionListener != null) {
                myProgramsContentInteractionListener?.onLongPressMyPrograms(myProgramsContent)
                true
            } else logger.e(LOG_TAG,
                "MyProgramsContent::onLongClickListener::no listener to notify").let {
                false
            }
        }
    }

    /**
     * The UI just reflects the remove mode
     */

    private fun updateUi() {
        // The play and cross icons swap; INVISIBLE keeps both occupying the same layout space.
        if (isRemoveModeActive) {
            itemView.findViewById<ImageView>(R.id.content_my_programs_play_button).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_my_programs_play_button).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button).visibility = View.INVISIBLE
        }
    }

    /**
     * Sets the listeners and ripple effects so that they stay consistent with the remove mode.
     *
     */
    private fun updateListeners() {
        // In remove mode only the cross button gets a click listener and ripple; the picture and
        // title holder lose their click listener, long-click listener and ripple.
        if (isRemoveModeActive) {
            // Only the cross button reacts while we are in remove mode
            itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button).setOnClickListener(onDeleteClickListener)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button), true)
            // Fully deactivating all other ripple effects / press detection in the same view while we are in remove mode
            itemView.findViewById<ImageView>(R.id.content_my_programs_picture).setOnClickListener(null)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_picture), false)
            itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder).setOnClickListener(null)
            toggleRippleEffect(itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder), false)
            itemView.findViewById<ImageView>(R.id.content_my_programs_picture).setOnLongClickListener(null)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_picture), false)
            itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder).setOnLongClickListener(null)
            toggleRippleEffect(itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder), false)


        } else {
            // Outside remove mode the reverse holds: the cross loses its listener and ripple,
            // while the picture and title holder get their click, long-click and ripple back.
            itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button).setOnClickListener(null)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_cross_button), false)

            itemView.findViewById<ImageView>(R.id.content_my_programs_picture).setOnClickListener(onPictureClickListener)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_picture), true)
            itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder).setOnClickListener(onTitleClickListener)
            toggleRippleEffect(itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder), true)

            // The same long-click listener is attached to both the picture and the title holder,
            // so either one reports onLongPressMyPrograms for the same item.
            itemView.findViewById<ImageView>(R.id.content_my_programs_picture).setOnLongClickListener(onLongClickListener)
            toggleRippleEffect(itemView.findViewById<ImageView>(R.id.content_my_programs_picture), true)
            itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder).setOnLongClickListener(onLongClickListener)
            toggleRippleEffect(itemView.findViewById<ConstraintLayout>(R.id.content_my_programs_title_holder), true)

        }
    }

    private fun toggleRippleEffect(targetView: View, activateRipple: Boolean) {
        // Setting foreground on a plain View needs API 23 (M), so on older versions no ripple is
        // toggled, although the listeners still change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val outValue = TypedValue()
            // Resolves the theme's selectableItemBackground attribute to a drawable resource id in
            // outValue, following references to reach it.
            itemView.context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
            // Setting foreground to null removes the press feedback for that view completely.
            targetView.foreground = if (activateRipple) itemView.context.getDrawable(outValue.resourceId) else null
        }
    }
}
