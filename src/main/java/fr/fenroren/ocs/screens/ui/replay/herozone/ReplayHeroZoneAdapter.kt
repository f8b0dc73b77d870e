/*
 * Feeds hero zone pages to a RecyclerView-backed pager. A phone page shows one content, and a
 * tablet page shows three consecutive contents. setHerozoneContents stores the list and the
 * platform and then triggers a full refresh. Both the item count and the binding are derived from
 * that list and platform. The listener and the icon holders are handed to each view holder only
 * when it is created, so their setters must run before the first holders are built.
 */
package fr.fenroren.ocs.screens.ui.replay.herozone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ReplayHeroZoneAdapter : RecyclerView.Adapter<AbstractReplayHerozoneViewHolder>() {

    /**
     * Implemented by the caller and passed to every view holder in onCreateViewHolder.
     */
    interface HerozoneSelectionListener {
        fun onSelectHeroZoneContent(overviewContent: OverviewContent, contentPosition: Int)
    }

    private val LOG_TAG = ReplayHeroZoneAdapter::class.java.name

    private var herozoneContents: List<OverviewContent>? = null
    private var platform: Platforms? = null
    /**
     * Set only by setHerozoneContents. Before that call the item count is 0, so no holder is
     * created and these lateinit fields are never read.
     */
    private lateinit var imageLoaderHelper: ImageLoaderHelper
    private lateinit var logger: Logger
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null
    private var herozoneSelectionListener: HerozoneSelectionListener? = null
    /**
     * Contents per tablet page, used both for the page count and for the index arithmetic in
     * onBindViewHolder.
     */
    private val ITEMS_ON_TABLET = 3

    fun setOnSelectionListener(herozoneSelectionListener: HerozoneSelectionListener) {
        this.herozoneSelectionListener = herozoneSelectionListener
    }

    fun setHerozoneContents(
        herozoneContents: List<OverviewContent>,
        platform: Platforms,
        imageLoaderHelper: ImageLoaderHelper,
        logger: Logger
    ) {
        this.herozoneContents = herozoneContents
        this.platform = platform
        this.imageLoaderHelper = imageLoaderHelper
        this.logger = logger
        // Full refresh, because the whole list and possibly the platform, and so the page size,
        // change at once.
        notifyDataSetChanged()
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractReplayHerozoneViewHolder {
        // The platform is read when the holder is created, so it comes from the last
        // setHerozoneContents call. Both branches inflate the same layout and differ only in
        // holder class.
        val viewHolder = if (platform == Platforms.ANDROID_TABLET) {
            createTabletHerozoneViewHolder(parent)
        } else {
            createPhoneHerozoneViewHolder(parent)
        }
        // A listener set after this holder exists does not reach it.
        viewHolder.setOnSelectionListener(herozoneSelectionListener)
        return viewHolder
    }

    private fun createTabletHerozoneViewHolder(parent: ViewGroup): AbstractReplayHerozoneViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_content_replay_herozone, parent, false)
        return ReplayHerozoneTabletViewHolder(
            itemView,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger
        )
    }

    private fun createPhoneHerozoneViewHolder(parent: ViewGroup): AbstractReplayHerozoneViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_content_replay_herozone, parent, false)
        return ReplayHerozonePhoneViewHolder(
            itemView,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger
        )
    }

    // On tablet each page groups ITEMS_ON_TABLET contents
    override fun getItemCount(): Int = if (platform == Platforms.ANDROID_TABLET) {
        (herozoneContents?.size ?: 0) / ITEMS_ON_TABLET
    } else {
        // Phone: one page per content.
        herozoneContents?.size ?: 0
    }

    override fun onBindViewHolder(
        holderReplay: AbstractReplayHerozoneViewHolder,
        position: Int
    ) {
        if (platform == Platforms.ANDROID_TABLET) {
            // Page p covers indices 3p to 3p+2, so page 1 binds contents 3, 4 and 5. With 7
            // contents getItemCount gives 7 / 3 = 2 pages, so content 6 is never bound and these
            // indices stay in range.
            val content1 = herozoneContents?.get(ITEMS_ON_TABLET * position)
            val content2 = herozoneContents?.get(ITEMS_ON_TABLET * position + 1)
            val content3 = herozoneContents?.get(ITEMS_ON_TABLET * position + 2)
            // Only the nullable list makes these null; the elements themselves are non-null
            // OverviewContent.
            if (content1 != null && content2 != null && content3 != null) {
                holderReplay.bindView(listOf(content1, content2, content3))
            }
        } else {
            // A null list skips binding and leaves the holder showing what it had before.
            herozoneContents?.get(position)?.let { content ->
                holderReplay.bindView(listOf(content))
            }
        }
    }
}
