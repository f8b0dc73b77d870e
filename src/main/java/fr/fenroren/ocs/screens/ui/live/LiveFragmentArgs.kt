/*
 * Carries the navigation arguments of a live screen as one required Bundle, destinationExtra,
 * which LiveFragment reads to find an autoplay live key. toBundle stores it under the key
 * "destinationExtra", and fromBundle reads the same key back, throwing IllegalArgumentException
 * when the key is missing or its value is null, so a built instance always holds a Bundle.
 */
package fr.fenroren.ocs.screens.ui.live

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

/**
 * LiveFragmentArgs
 *
 * Safe Arg for LiveFragment
 */
data class LiveFragmentArgs(
    val destinationExtra: Bundle,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelable("destinationExtra", this.destinationExtra)
        return result
    }
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LiveFragmentArgs {
            // Sets the class loader the bundle uses to unparcel its values before the nested
            // Bundle is read.
            bundle.classLoader = LiveFragmentArgs::class.java.classLoader
            val __destinationExtra : Bundle?
            if (bundle.containsKey("destinationExtra")) {
                if (!Parcelable::class.java.isAssignableFrom(Bundle::class.java) &&
                    !Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    throw UnsupportedOperationException("${Bundle::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }
                // Bundle.get(String) is deprecated, so the warning is suppressed for the untyped
                // read.
                @Suppress("DEPRECATION")
                __destinationExtra = bundle.get("destinationExtra") as Bundle?
                if (__destinationExtra == null) {
                    throw IllegalArgumentException("Argument \"destinationExtra\" is marked as non-null but was passed a null value.")
                }
            } else {
                    throw IllegalArgumentException("Required argument \"destinationExtra\" is missing and does not have an android:defaultValue")
                }
                return LiveFragmentArgs(__destinationExtra)
            }
    }
}
