/*
 * Shows cast routes in a dialog that uses its own route list and adapter in place of the base
 * chooser's list. When the base class calls refreshRoutes, it copies the router's routes, filters
 * them, sorts them by name and passes them to updateOcsRoutes. That update runs at once, or is
 * posted on ocsHandler if the last update was under 300 ms ago. updateOcsRoutes refills ocsRoutes,
 * which is the list the adapter wraps, so the list view changes without a new adapter. Refreshes
 * are ignored while the dialog is detached, and detaching drops any update still waiting.
 */
package fr.fenroren.ocs.player.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouter

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.player.R

import android.graphics.Typeface

class OcsMediaRouteChooserDialog(
    context: Context,
    private val theme: Int,
    private val logger: Logger
) : MediaRouteChooserDialog(context, theme) {

    private val LOG_TAG = OcsMediaRouteChooserDialog::class.java.name

    /**
     * Shortest gap in milliseconds between two applied list updates; a refresh inside this window
     * is postponed rather than dropped.
     */
    private val OCS_UPDATE_ROUTES_DELAY_MS = 300L

    /**
     * Handler bound to the looper of the thread that builds the dialog; it only holds the one
     * postponed route update.
     */
    private val ocsHandler = Handler()
    /**
     * refreshRoutes does nothing unless this is true, so no update is posted for a dialog that is
     * off screen.
     */
    private var attachedToWindow = false
    /**
     * The adapter is built on this same list, so updateOcsRoutes changes it in place and then only
     * needs notifyDataSetChanged.
     */
    private val ocsRoutes = ArrayList<MediaRouter.RouteInfo>()
    private val ocsRouteAdapter = OcsRouteAdapter(context, ocsRoutes, logger)
    private var routesListView: ListView? = null
    /**
     * Uptime of the last applied update; it starts at 0, so the first refresh is normally applied
     * at once.
     */
    private var lastUpdateTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d(LOG_TAG, "_CAST_ onCreate")
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate has set the content view, so the library's list view
        // exists and its adapter and click listener can be replaced.
        routesListView = findViewById(R.id.mr_chooser_list)
        routesListView?.adapter = ocsRouteAdapter
        routesListView?.onItemClickListener = ocsRouteAdapter
        reStyleDialogTitle()
        window?.attributes?.apply {
            dimAmount = 0.5f
            flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        }
        setCanceledOnTouchOutside(true)
    }

    private fun reStyleDialogTitle() {
        val dialogTitle: TextView? = findViewById(androidx.mediarouter.R.id.mr_chooser_title)
        dialogTitle?.setTextColor(ContextCompat.getColor(context, fr.fenroren.ocs.commons.app.R.color.white))
        dialogTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        dialogTitle?.setTypeface(null, Typeface.BOLD)
    }

    override fun onAttachedToWindow() {
        attachedToWindow = true
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        attachedToWindow = false
        killPendingHandlers()
        super.onDetachedFromWindow()
    }

    private fun killPendingHandlers() {
        ocsHandler.removeCallbacksAndMessages(null)
    }

    override fun refreshRoutes() {
        if (attachedToWindow) {
            // Copies the router's routes so that onFilterRoutes can remove entries from the copy
            // without touching the router's own list.
            val routes = ArrayList(MediaRouter.getInstance(context).routes).apply {
                onFilterRoutes(this)
                this.sortBy { route -> route.name }
            }
            // Throttle list updates: apply at most once per delay, postponing the latest set otherwise
            val elapsedSinceLastUpdate = SystemClock.uptimeMillis() - lastUpdateTime
            // Example: last update at 1000 and a refresh at 1100 gives 300 - 100 = 200, so the
            // update waits until 1300; a refresh at 1400 gives -100 and is applied at once.
            val timeUntilNextUpdate: Long = OCS_UPDATE_ROUTES_DELAY_MS - elapsedSinceLastUpdate
            if (timeUntilNextUpdate <= 0) {
                updateOcsRoutes(routes)
            } else {
                // Removes the update already waiting, so only the newest route set is applied when
                // the delay ends.
                killPendingHandlers()
                ocsHandler.postDelayed({ updateOcsRoutes(routes) }, timeUntilNextUpdate)
            }
        }
    }

    private fun updateOcsRoutes(routes: List<MediaRouter.RouteInfo>) {
        routes.forEach { route -> logger.d(LOG_TAG, "_CAST_ updateOcsRoutes::routes = ${route.name}") }
        // The time is stamped when the update is applied, not when the refresh was asked for.
        lastUpdateTime = SystemClock.uptimeMillis()
        ocsRoutes.clear()
        ocsRoutes.addAll(routes)
        ocsRouteAdapter.notifyDataSetChanged()
    }

    /**
     * Draws each route row and also handles clicks on the list.
     */
    class OcsRouteAdapter(
        context: Context,
        routes: List<MediaRouter.RouteInfo>,
        private val logger: Logger
    ) : ArrayAdapter<MediaRouter.RouteInfo>(context, 0, routes), AdapterView.OnItemClickListener {
        private val LOG_TAG = OcsRouteAdapter::class.java.name

        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Returning false makes the ListView call isEnabled for each row, so rows for disabled
         * routes cannot be clicked.
         */
        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        override fun isEnabled(position: Int): Boolean {
            return getItem(position)!!.isEnabled
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = convertView
                ?: layoutInflater.inflate(R.layout.mr_chooser_list_item, parent, false)
            val route: MediaRouter.RouteInfo? = getItem(position)

            val textView: TextView = view.findViewById<View>(R.id.mr_chooser_route_name) as TextView
            // The route description is hidden, so each row shows only the name and the cast icon.
            view.findViewById<View>(R.id.mr_chooser_route_desc)?.visibility = View.GONE

            textView.setTextColor(ContextCompat.getColor(context, fr.fenroren.ocs.commons.app.R.color.white))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

            textView.text = route!!.name
            textView.gravity = Gravity.CENTER_VERTICAL

            val imageView = view.findViewById<View>(R.id.mr_chooser_route_icon) as ImageView
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cast_device))

            view.isEnabled = route.isEnabled
            return view
        }

        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val route = getItem(position)
            logger.d(LOG_TAG, "_CAST_ onItemClick::route.name = ${route?.name} || enabled = ${route?.isEnabled}")
            // Clicks on a missing or disabled route are ignored; select() asks MediaRouter to make
            // this route the selected one.
            if (route != null && route.isEnabled) {
                route.select()
            }
        }
    }
}
