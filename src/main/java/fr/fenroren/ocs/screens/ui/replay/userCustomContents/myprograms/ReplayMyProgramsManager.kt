/*
 * Drives a horizontal list of the user's programs inside a holder view: it shows the holder when
 * there is content and fades it out when there is none, and it runs a remove mode.
 * setMyProgramsHolder has to come before setContents and setMyProgramsTitle, because those two act
 * only on the views it looks up. Picture clicks, title clicks and deletes from the adapter go on
 * to this manager's listener, while a long press turns remove mode on. Remove mode lives in one
 * flag. Each change is passed to the adapter, reported to the listener and matched by a veil, and
 * tapping the veil turns the mode off again.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import android.util.DisplayMetrics
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ReplayMyProgramsManager(imageLoaderHelper: ImageLoaderHelper,
                              private val logger: Logger) {

    private val LOG_TAG = ReplayMyProgramsManager::class.java.name
    private val myProgramsAdapter = MyProgramsAdapter(imageLoaderHelper, logger)
    /**
     * Optional; any event that arrives before it is set is dropped by the safe calls.
     */
    private var myProgramsManagerInteractionsListener: MyProgramsManagerInteractionsListener? = null
    private var myProgramsHolder: View? = null
    private var myProgramsTitle: FontTextView? = null
    private var myProgramsRemoveModeVeil: View? = null
    private var myProgramsRecyclerView: RecyclerView? = null
    /**
     * Backs removeModeActive and is changed only through toggleMyProgramsRemoveMode, so the flag,
     * adapter, listener and veil move together.
     */
    private var myProgramsRemoveModeActive: Boolean = false
    /**
     * Both stay 0 until setDisplayMetrics runs, and the veil is then laid out at 0 by 0. Call
     * setDisplayMetrics before remove mode is first turned on.
     */
    private var windowWidth = 0
    private var windowHeight = 0

    val removeModeActive: Boolean
        get() = myProgramsRemoveModeActive

    fun setMyProgramsManagerInteractionsListener(myProgramsManagerInteractionsListener: MyProgramsManagerInteractionsListener) {
        this.myProgramsManagerInteractionsListener = myProgramsManagerInteractionsListener
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        myProgramsAdapter.setHighRightIconsHolder(highRightIconsHolder)
    }

    fun setDisplayMetrics(dm: DisplayMetrics) {
        windowWidth = dm.widthPixels
        windowHeight = dm.heightPixels
    }

    fun setMyProgramsRemoveModeVeil(removeModeVeil: View) {
        myProgramsRemoveModeVeil = removeModeVeil
    }

    /**
     * Each call adds one more spacing decoration to the RecyclerView it finds, so it is meant to
     * run once per holder.
     */
    fun setMyProgramsHolder(myProgramsHolder: ConstraintLayout) {
        this.myProgramsHolder = myProgramsHolder
        myProgramsTitle = myProgramsHolder.findViewById(R.id.my_programs_title)
        myProgramsRecyclerView = myProgramsHolder.findViewById(R.id.my_programs_recyclerview)
        val customLayoutManager = LinearLayoutManager(myProgramsHolder.context)
        customLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        myProgramsRecyclerView?.layoutManager = customLayoutManager
        myProgramsRecyclerView?.addItemDecoration(SpaceItemDecorationHorizontalLinearLayout(20))
    }

    fun setMyProgramsTitle(title: String) {
        myProgramsTitle?.text = title
    }

    fun setContents(myProgramsContent: List<MyProgramsContent>) {
        logger.d(LOG_TAG, "setContents")
        // An empty list animates alpha and scaleY to 0 over 200 ms and only then sets GONE. The
        // adapter keeps its previous items. If remove mode was on, it is switched off at the end
        // so the veil and listener are reset.
        if (myProgramsContent.isEmpty()) {
            myProgramsHolder?.animate()?.alpha(0f)?.scaleY(0f)?.setDuration(200)?.withEndAction {
                myProgramsHolder?.visibility = View.GONE
                if (myProgramsRemoveModeActive) {
                    toggleMyProgramsRemoveMode(false)
                }
            }
        } else {
            // Undo a previous fade-out so the holder is actually shown again
            myProgramsHolder?.animate()?.cancel()
            myProgramsHolder?.alpha = 1f
            myProgramsHolder?.scaleY = 1f
            myProgramsHolder?.visibility = View.VISIBLE
            // The adapter is attached here rather than in setMyProgramsHolder, so the list has no
            // adapter until the first non-empty call.
            myProgramsRecyclerView?.adapter = myProgramsAdapter
            myProgramsAdapter.setMyProgramsContent(myProgramsContent)
            // A fresh listener replaces the previous one on every call. A long press ignores which
            // program was pressed and only turns remove mode on.
            myProgramsAdapter.setInteractionListener(object : MyProgramsContentInteractionListener {
                override fun onClickMyProgramsPicture(
                    myProgramsContent: MyProgramsContent.RealMyProgramsContent
                ) {
                    myProgramsManagerInteractionsListener?.onClickMyProgramsPicture(myProgramsContent)
                }

                override fun onClickMyProgramsTitle(
                    myProgramsContent: MyProgramsContent.RealMyProgramsContent
                ) {
                    myProgramsManagerInteractionsListener?.onClickMyProgramsTitle(myProgramsContent)
                }

                override fun onLongPressMyPrograms(
                    myProgramsContent: MyProgramsContent.RealMyProgramsContent
                ) {
                    toggleMyProgramsRemoveMode(true)
                }

                override fun onDeleteMyPrograms(myProgramsContent: MyProgramsContent.RealMyProgramsContent) {
                    myProgramsManagerInteractionsListener?.onDeleteMyPrograms(myProgramsContent)
                }
            })
        }
    }

    /**
     * Order is flag, adapter, listener, veil. Passing the value already set still notifies the
     * listener again.
     */
    fun toggleMyProgramsRemoveMode(removeModeActive: Boolean) {
        myProgramsRemoveModeActive = removeModeActive
        myProgramsAdapter.toggleRemoveMode(removeModeActive)

        myProgramsManagerInteractionsListener?.onRemoveModeToggled(removeModeActive)

        toggleMyProgramsEditModeVeil(removeModeActive)
    }

    /**
     * Showing sizes the veil, makes it visible and lets a tap leave remove mode. Hiding makes it
     * INVISIBLE and drops the click listener, so a hidden veil cannot toggle anything.
     */
    private fun toggleMyProgramsEditModeVeil(showIt: Boolean) {
        if (showIt) {
            // The veil is sized to twice the window so it covers the whole screen
            val veilParams = myProgramsRemoveModeVeil?.layoutParams
            veilParams?.let {
                // For a 1080 by 1920 window the veil becomes 2160 by 3840. The resize is skipped
                // when the veil has no layout params yet.
                it.height = windowHeight * 2
                it.width = windowWidth * 2
                myProgramsRemoveModeVeil?.layoutParams = it
            }
            myProgramsRemoveModeVeil?.visibility = View.VISIBLE
            // The tap calls back into toggleMyProgramsRemoveMode(false), which reaches the else
            // branch below and removes this same listener.
            myProgramsRemoveModeVeil?.setOnClickListener { toggleMyProgramsRemoveMode(false) }
        } else {
            myProgramsRemoveModeVeil?.visibility = View.INVISIBLE
            myProgramsRemoveModeVeil?.setOnClickListener(null)
        }
    }

    /**
     * Implemented by the screen that owns this manager. onRemoveModeToggled fires on every toggle,
     * including the automatic one when the list empties.
     */
    interface MyProgramsManagerInteractionsListener {
        fun onRemoveModeToggled(removeModeActive: Boolean)
        fun onClickMyProgramsPicture(myProgramsContent: MyProgramsContent.RealMyProgramsContent)
        fun onClickMyProgramsTitle(myProgramsContent: MyProgramsContent.RealMyProgramsContent)
        fun onDeleteMyPrograms(myProgramsContent: MyProgramsContent.RealMyProgramsContent)
    }

    /**
     * Clears only the adapter's listeners; the manager's own listener and remove-mode state are
     * left as they are.
     */
    fun clearInternalListeners() {
        myProgramsAdapter.clearInternalListeners()
    }

    /**
     * Hides at once, with no animation and without leaving remove mode.
     */
    fun hide() {
        myProgramsHolder?.visibility = View.GONE
    }
}
