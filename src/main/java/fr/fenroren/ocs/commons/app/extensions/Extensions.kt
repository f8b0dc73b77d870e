/*
 * Adds isTablet to fragments, activities and any context, each reading the same boolean resource,
 * so the answer comes from whichever resource variant the current configuration selects.
 */
package fr.fenroren.ocs.commons.app.extensions

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import fr.fenroren.ocs.commons.app.R

fun Fragment.isTablet(): Boolean {
    return this.resources.getBoolean(R.bool.is_tablet)
}

fun AppCompatActivity.isTablet(): Boolean {
    return this.resources.getBoolean(R.bool.is_tablet)
}
fun Context.isTablet(): Boolean {
    return this.resources.getBoolean(R.bool.is_tablet)
}
