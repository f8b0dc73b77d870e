/*
 * Feeds a list of real and fake entries to a RecyclerView, choosing a holder kind for each entry
 * and keeping real holders in step with a shared remove-mode flag. Content arrives through
 * submitList, which diffs it with DiffCallback. The interaction listener and icon holder are read
 * only when a real holder is created, so they must be set before the list first lays out. Toggling
 * remove mode updates both a stored flag, read on each bind, and an observable shared by every
 * real holder.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent.RealMyProgramsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class MyProgramsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger) :
    ListAdapter<MyProgramsContent, RecyclerView.ViewHolder>(
        DiffCallback()
    ) {

    private val LOG_TAG = MyProgramsAdapter::class.java.name

    private var myProgramsContentInteractionListener: MyProgramsContentInteractionListener? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null
    private var removeModeActive = false

    /**
     * This single instance goes to every real holder. Its initial value is a getter, so it can be
     * read while the base class builds its delegate.
     */
    private val myProgramsRemoveModeObservable: MyProgramsRemoveModeObservable =
        object : MyProgramsRemoveModeObservable() {
            override val initialValue: Boolean
                get() = false
        }

    /**
     * The stored flag is set before listeners are notified, so any bind that runs during the
     * notification already reads the new state.
     */
    fun toggleRemoveMode(removeModeActive: Boolean) {
        logger.d(LOG_TAG, "setRemoveMode: $removeModeActive")
        this.removeModeActive = removeModeActive
        myProgramsRemoveModeObservable.value = removeModeActive
    }

    /**
     * Nothing in this adapter removes a single listener, so this is the only place the
     * observable's listeners are dropped.
     */
    fun clearInternalListeners() {
        myProgramsRemoveModeObservable.clearListeners()
    }

    /**
     * Holders that already exist keep the listener they were given, so a later call reaches only
     * holders created afterwards.
     */
    fun setInteractionListener(myProgramsContentInteractionListener: MyProgramsContentInteractionListener?) {
        this.myProgramsContentInteractionListener = myProgramsContentInteractionListener
    }

    fun setMyProgramsContent(myProgramsContents: List<MyProgramsContent>) {
        submitList(myProgramsContents)
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // The view type numbers come from getItemViewType, and any other number is rejected.
        viewHolder = if (viewType == MyProgramsItemsTypes.REAL_ITEM.value) {
            createRealMyProgramsContentViewHolder(parent)
        } else if (viewType == MyProgramsItemsTypes.FAKE_ITEM.value) {
            createFakeMyProgramsContentViewHolder(parent)
        } else {
            throw IllegalArgumentException()
        }
        return viewHolder
    }

    private fun createRealMyProgramsContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_content_replay_my_programs_real, parent, false
        )
        val recyclerView = RealMyProgramsContentViewHolder(
            itemView, imageLoaderHelper, highRightIconsHolder, myProgramsRemoveModeObservable, logger
        )
        recyclerView.setInteractionListener(myProgramsContentInteractionListener)
        return recyclerView
    }

    private fun createFakeMyProgramsContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_content_replay_my_programs_fake, parent, false
        )
        return FakeMyProgramsContentViewHolder(itemView, logger)
    }

    /**
     * This when has no else branch, so it compiles only because it covers every subtype of
     * MyProgramsContent. Adding a new subtype needs a new view type here.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is MyProgramsContent.RealMyProgramsContent -> MyProgramsItemsTypes.REAL_ITEM.value
            is MyProgramsContent.FakeMyProgramsContent -> MyProgramsItemsTypes.FAKE_ITEM.value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry is only logged, and the holder keeps whatever it showed before.
        getItem(position)?.let { currentItem->
            when (holder.itemViewType) {
                // These casts rely on getItemViewType pairing each holder kind with its matching
                // entry kind.
                MyProgramsItemsTypes.REAL_ITEM.value -> bindRealMyProgramsContentViewHolder(
                    holder as RealMyProgramsContentViewHolder, currentItem as RealMyProgramsContent
                )
                // Fake holders receive their adapter position, which picks their colour.
                MyProgramsItemsTypes.FAKE_ITEM.value -> bindFakeMyProgramsContentViewHolder(
                    holder as FakeMyProgramsContentViewHolder, position
                )
            }
        } ?: run {
            logger.e(LOG_TAG, "onBindViewHolder tried to bind empty position $position")
        }
    }

    private fun bindRealMyProgramsContentViewHolder(
        holder: RealMyProgramsContentViewHolder,
        myProgramsContent: RealMyProgramsContent
    ) {
        // Passing the stored flag makes every bind show the current remove mode, whatever the
        // observable has notified.
        holder.bindView(
            myProgramsContent, removeModeActive
        )
    }

    private fun bindFakeMyProgramsContentViewHolder(
        holder: FakeMyProgramsContentViewHolder, position: Int
    ) {
        holder.bindView(position)
    }
}
