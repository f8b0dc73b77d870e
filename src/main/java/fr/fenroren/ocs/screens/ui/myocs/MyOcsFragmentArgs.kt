/*
 * Carries the screen's single navigation flag and writes and reads it in a Bundle under the same
 * key.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.os.Bundle

import androidx.navigation.NavArgs

data class MyOcsFragmentArgs(val enterInMyDownloads :Boolean = false) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("enterInMyDownloads", this.enterInMyDownloads)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyOcsFragmentArgs {
            bundle.classLoader = MyOcsFragmentArgs::class.java.classLoader
            // A missing key yields false, matching the constructor default.
            val __enterInMyDownloads = if (bundle.containsKey("enterInMyDownloads")) bundle.getBoolean("enterInMyDownloads") else false
            return MyOcsFragmentArgs(__enterInMyDownloads)
        }
    }
}
