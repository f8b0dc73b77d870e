/*
 * Binds one live channel's title, subtitle, picture and channel icon into a recycled row view, and
 * drives that row's progress bar through an AutoProgressBarManager. The init block creates the
 * manager and registers a listener on the shared LiveContentUpdateObservable, so every state
 * change it reports stops this row's progress updates. bindView records the channel key and starts
 * the progress from the content's start and end times. stopUpdate halts the progress, and the
 * listener calls it on each notification.
 */
package fr.fenroren.ocs.screens.ui.live

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder

/**
 * ViewHolder for a LiveContent, stores references to a LiveContent itemView.
 */
class LiveViewHolder(itemView: View, liveContentUpdateObservable: LiveContentUpdateObservable, private val liveChannelsIconsHolder: LiveChannelsIconsHolder?,  val logger: Logger) :
    RecyclerView.ViewHolder(itemView) {

    private val LOG_TAG = LiveViewHolder::class.java.name
    private val autoProgressBarManager: AutoProgressBarManager
    /**
     * Key of the last bound content, replaced on every bindView call and read only for logging in
     * stopUpdate; the setter stays private to the holder.
     */
    var liveChannelKey = ""
        private set

    /**
     * Stops the progression update of the bound live channel.
     */
    fun stopUpdate() {
        logger.d(LOG_TAG, "stopUpdate for $liveChannelKey")
        autoProgressBarManager.stop()
    }

    /**
     * Binds one LiveContent.
     *
     * @param liveContent a live content
     */
    fun bindView(liveContent: LiveContent, imageLoaderHelper: ImageLoaderHelper) {

        liveChannelKey = liveContent.key
       itemView.findViewById<FontTextView>(R.id.item_live_title)
            .setText(liveContent.title)
       itemView.findViewById<FontTextView>(R.id.item_live_subtitle)
            .setText(liveContent.subtitle)
        val imageurl = liveContent.imageurl
        imageLoaderHelper.loadImage(
            imageurl,
            itemView.findViewById(R.id.item_live_picture)
        )
        // Falls back to the default logo drawable when no icon holder was given or it returns no
        // icon for this key.
        val iconResourceId = liveChannelsIconsHolder?.getChannelIconResourceId(liveContent.key)
            ?: R.drawable.logo_ocs
        val channelIcon = itemView.findViewById<ImageView>(R.id.channel_icon)
        channelIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, iconResourceId))
        // Called last, after the views are filled, so the bar follows this content's start and end
        // times.
        autoProgressBarManager.start(liveContent.startdatetime, liveContent.enddatetime)
    }

    init {
        // Initializing the progress bar manager
        val bar = itemView.findViewById<ProgressBar>(R.id.live_content_progression)
        // The manager is created here, before any bindView or stopUpdate call can reach it.
        autoProgressBarManager = AutoProgressBarManager(bar, logger = logger)
        // Automatically linking the observer object to the holder's method
        liveContentUpdateObservable.addListener(
            object : LiveContentStopUpdateListener {
                // shouldUpdate is not read, so every notification stops updates whatever its
                // value.
                override fun onStateChanged(shouldUpdate: Boolean) {
                    stopUpdate()
                }
            }
        )
    }
}
