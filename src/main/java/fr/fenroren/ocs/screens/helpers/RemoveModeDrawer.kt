package fr.fenroren.ocs.screens.helpers

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Slides the screen's chrome away while a list is in remove mode: the toolbar up, the bottom
 * navigation down; and back when remove mode ends.
 */
class RemoveModeDrawer {

    interface OnAnimationEnd {
        fun execute()
    }

    /**
     * Slides the toolbar and the bottom navigation out, then removes them from the layout, so the
     * list gets their room.
     */
    fun hideToolbarAndNavBar(activity: Activity, toolbar: Toolbar, navView: BottomNavigationView) {
        slide(toolbar, -toolbar.height.toFloat()) { toolbar.visibility = View.GONE }
        slide(navView, navView.height.toFloat()) { navView.visibility = View.GONE }
    }

    /**
     * Puts the toolbar and the bottom navigation back and slides them in; [onAnimationEnd] runs
     * once both are in place.
     */
    fun showToolbarAndNavBar(
        activity: Activity,
        toolbar: Toolbar,
        navView: BottomNavigationView,
        onAnimationEnd: OnAnimationEnd
    ) {
        toolbar.visibility = View.VISIBLE
        navView.visibility = View.VISIBLE
        slide(toolbar, 0f) {}
        slide(navView, 0f) { onAnimationEnd.execute() }
    }

    private fun slide(view: View, translationY: Float, endAction: () -> Unit) {
        view.animate().translationY(translationY).setDuration(ANIMATION_DURATION_MS).withEndAction(endAction)
    }

    companion object {
        private const val ANIMATION_DURATION_MS = 300L
    }
}
