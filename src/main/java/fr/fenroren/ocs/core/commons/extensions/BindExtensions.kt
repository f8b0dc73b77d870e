/*
 * Declares child views of an Activity or View lazily by id; findViewById and the unchecked cast to
 * T run once, on first access, with no locking, so access them from one thread.
 */
package fr.fenroren.ocs.core.commons.extensions

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

import kotlin.LazyThreadSafetyMode
import kotlin.lazy

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.bind(@IdRes idRes: Int): Lazy<T> {
  return unsafeLazy { findViewById<View>(idRes) as T }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> View.bind(@IdRes idRes: Int): Lazy<T> {
  return unsafeLazy { findViewById<View>(idRes) as T }
}

private fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer = initializer)
