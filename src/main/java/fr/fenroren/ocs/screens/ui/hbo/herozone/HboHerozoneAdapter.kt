/*
 * Adapter for a RecyclerView of HBO hero zone contents that inflates the phone item layout and
 * binds each entry through HboHerozoneViewHolder. setHerozoneContents supplies the list along with
 * the image loader and logger used to create holders and log binds. Until that call the list is
 * null and the count is zero, so no holder is created before those lateinit fields are set. A tap
 * is forwarded to the selection listener with the item's position, or logged as an error if no
 * listener was set.
 */
package fr.fenroren.ocs.screens.ui.hbo.herozone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.screens.R

class HboHerozoneAdapter : RecyclerView.Adapter<HboHerozoneViewHolder>() {
    private val LOG_TAG = HboHerozoneAdapter::class.java.name

    private var herozoneContents : List<HboCornerHeroZoneContent>? = null
    private var herozoneSelectionListener : HboHerozoneManager.HboHerozoneContentSelectionListener? = null
    private lateinit var imageLoaderHelper : ImageLoaderHelper
    private lateinit var logger : Logger

    /**
     * Set a listener for content selection
     */
    fun setOnSelectionListener(herozoneSelectionListener : HboHerozoneManager.HboHerozoneContentSelectionListener) {
        this.herozoneSelectionListener = herozoneSelectionListener
    }

    fun setHerozoneContents (herozoneContents : List<HboCornerHeroZoneContent>, imageLoaderHelper: ImageLoaderHelper, logger: Logger) {
        this.herozoneContents = herozoneContents
        this.imageLoaderHelper = imageLoaderHelper
        this.logger = logger
        // Rebinds every item, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HboHerozoneViewHolder {
        val view: View =  LayoutInflater.from(parent.context).inflate(R.layout.item_content_hbo_herozone_phone, parent, false)
        return HboHerozoneViewHolder(view, imageLoaderHelper, logger)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return herozoneContents?.size ?: 0
    }

    override fun onBindViewHolder(holder: HboHerozoneViewHolder, position: Int) {
        logger.d(LOG_TAG, "onBindViewHolder::position = $position")
        val content = herozoneContents?.get(position)
        if (content != null) {
            holder.bindView(content)
            // Set on every bind, replacing the listener left by whichever item this recycled view
            // showed before; position is the value captured at bind time.
            holder.itemView.setOnClickListener {
                if (herozoneSelectionListener != null) {
                    herozoneSelectionListener?.let { listener ->
                        listener.onSelectHboHerozoneContent(
                            content, position)
                    }
                } else {
                    // Without a listener, the tap is only logged.
                    logger.e(LOG_TAG, "Herozone content::onClickListener::onSelectContent::no listener to notify")
                }

            }
        }
    }
}
