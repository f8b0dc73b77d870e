/*
 * Holds the arguments of the contents list screen, a required url and an isChildHome flag
 * defaulting to false, and moves them to and from a Bundle under the keys "url" and "isChildHome".
 * A Bundle made by toBundle reads back through fromBundle to an equal object.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.os.Bundle
import androidx.navigation.NavArgs

data class ContentsListFragmentArgs(
    val url: String,
    val isChildHome: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        result.putBoolean("isChildHome", this.isChildHome)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentsListFragmentArgs {
            bundle.setClassLoader(ContentsListFragmentArgs::class.java.classLoader)
            val bundleUrl: String?
            val url: String
            if (bundle.containsKey("url")) {
                bundleUrl = bundle.getString("url")
                if (bundleUrl == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }

                url = bundleUrl
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }

            // A missing flag falls back to false, matching the constructor default, while a
            // missing or null url throws instead.
            val isChildHome: Boolean = if (bundle.containsKey("isChildHome")) bundle.getBoolean("isChildHome") else false
            return ContentsListFragmentArgs(url, isChildHome)
        }
    }
}
