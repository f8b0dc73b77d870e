/*
 * Shows a row of HBO edition contents inside a custom ConstraintLayout and picks the layout by
 * platform. On ANDROID_TABLET it fills three fixed item views; on any other platform it feeds a
 * horizontal RecyclerView through HboEditionContentsAdapter. Call setUpHboEdition before
 * setContents, because the platform, image loader and logger are lateinit and are read there. On
 * phones the selection listener is passed to the adapter during setContents, so
 * setOnSelectionListener must be called first; on tablets the listener is only read when an item
 * is tapped.
 */
package fr.fenroren.ocs.screens.ui.hbo.edition

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.screens.R

class HboEditionManager
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    // Callback for a tapped item, where contentPosition is the item's index in the list given to
    // setContents (0 to 2 on tablets).
    interface HboEditionContentSelectionListener {
        fun onSelectHboEditionContent(hboCornerEditionContent: HboCornerEditionContent, contentPosition: Int)
    }

    private val LOG_TAG = HboEditionManager::class.java.name

    private lateinit var platform : Platforms
    private lateinit var hboEditionContentSelectionListener : HboEditionContentSelectionListener
    private lateinit var logger : Logger
    private lateinit var imageLoaderHelper : ImageLoaderHelper

    // Inflates the layout with this view as parent, so its children are attached here and root is
    // this view itself; both display modes look up their views from it.
    private val root : View = View.inflate(context, R.layout.layout_hbo_edition_manager, this)

    // Keeps the spacing decoration from being added again on each setContents call, because
    // RecyclerView keeps every decoration added and the gaps would grow.
    private var isItemDecoratorAdded : Boolean = false

    /**
     * Set a listener for content selection
     */
    fun setOnSelectionListener(hboEditionContentSelectionListener : HboEditionContentSelectionListener) {
        this.hboEditionContentSelectionListener = hboEditionContentSelectionListener
    }

    fun setUpHboEdition(platform: Platforms, imageLoaderHelper: ImageLoaderHelper, logger : Logger) {
        this.platform = platform
        this.logger = logger
        this.imageLoaderHelper = imageLoaderHelper
    }

    fun setContents(editionContents : List<HboCornerEditionContent>) {
        // Any platform other than ANDROID_TABLET takes the phone path.
        if (platform == Platforms.ANDROID_TABLET) {
            setUpTabletDisplay(editionContents)
        } else {
            setupPhoneDisplay(editionContents)
        }

    }

    // Expects at least three contents: indexes 0, 1 and 2 go to the left, center and right items,
    // a shorter list throws IndexOutOfBoundsException, and extra entries are not shown.
    private fun setUpTabletDisplay(editionContents: List<HboCornerEditionContent>) {
        //1st content, left
        val leftItem : View = root.findViewById<View>(R.id.hbo_edition_item_left)
        val leftContent = editionContents[0]
        setUpTabletEditionItem(leftContent, leftItem, 0)

        //2nd content, center
        val centerItem : View = root.findViewById<View>(R.id.hbo_edition_item_center)
        val centerContent = editionContents[1]
        setUpTabletEditionItem(centerContent, centerItem, 1)

        //3rd content, right
        val rightItem : View = root.findViewById<View>(R.id.hbo_edition_item_right)
        val rightContent = editionContents[2]
        setUpTabletEditionItem(rightContent, rightItem, 2)

    }

    private fun setUpTabletEditionItem(hboEditionContent : HboCornerEditionContent, holder : View, contentPosition : Int) {
        val title = holder.findViewById<FontTextView>(R.id.edition_content_hbo_title)
        title.text = hboEditionContent.title

        val pitch = holder.findViewById<FontTextView>(R.id.edition_content_hbo_pitch)
        // Blank means empty or whitespace only, and GONE rather than INVISIBLE lets the layout
        // close the gap. Visibility is set in both branches because these fixed views are reused
        // on every setContents call and must not keep an earlier state.
        if (!hboEditionContent.pitch.isBlank()) {
            pitch.text = hboEditionContent.pitch
            pitch.visibility = VISIBLE
        }
        else {
            pitch.visibility = GONE
        }

        val subtitle = holder.findViewById<FontTextView>(R.id.edition_content_hbo_subtitle)
        if (!hboEditionContent.subTitle.isBlank()) {
            subtitle.text = hboEditionContent.subTitle
            subtitle.visibility = VISIBLE
        } else {
            subtitle.visibility = GONE
        }

        val picture = holder.findViewById<ImageView>(R.id.edition_content_hbo_picture)
        imageLoaderHelper.loadImage(hboEditionContent.imageUrl, picture)

        // Replaces any earlier click listener on this item; the listener field is read only at
        // click time, so a later setOnSelectionListener call still takes effect.
        holder.setOnClickListener {
            hboEditionContentSelectionListener.onSelectHboEditionContent(hboEditionContent, contentPosition)
        }

    }

    private fun setupPhoneDisplay(editionContentsList : List<HboCornerEditionContent>) {
        //Recyclerview
        val hboEditionContentsRecyclerView: RecyclerView = root.findViewById(R.id.hbo_edition_contents_recyclerview)

        //adapter
        val hboEditionContentsAdapter = HboEditionContentsAdapter()
        // A new adapter and layout manager are created on each call, replacing the previous ones
        // along with their contents.
        hboEditionContentsRecyclerView.adapter = hboEditionContentsAdapter

        //layout manager
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.HORIZONTAL
        hboEditionContentsRecyclerView.layoutManager = manager

        //item decoration
        if (!isItemDecoratorAdded) {
            isItemDecoratorAdded = true
            hboEditionContentsRecyclerView.addItemDecoration(SpaceItemDecorationHorizontalLinearLayout(40))
        }

        // The adapter also receives the image loader and logger that its view holders need.
        hboEditionContentsAdapter.setHboEditionContents(editionContentsList, imageLoaderHelper, logger)
        hboEditionContentsAdapter.setOnSelectionListener(hboEditionContentSelectionListener)
    }


}
