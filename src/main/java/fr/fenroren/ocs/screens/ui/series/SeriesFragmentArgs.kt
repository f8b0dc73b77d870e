/*
 * Carries the single required Bundle argument of the series screen. toBundle stores it under the
 * key "destinationExtra" and fromBundle reads it back from that same key, so both methods must
 * keep using that key. Reading throws IllegalArgumentException when the key is absent or holds
 * null.
 */
package fr.fenroren.ocs.screens.ui.series

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs

/**
 * The class SeriesFragmentArgs is used to pass the destination extra to the SeriesFragment
 */
data class SeriesFragmentArgs(
    val destinationExtra: Bundle
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Bundle implements Parcelable, so this branch is the one that runs. The Serializable and
        // exception branches are reached only by a type that is not Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putParcelable("destinationExtra", this.destinationExtra as Parcelable)
        } else if (java.io.Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putSerializable("destinationExtra", this.destinationExtra as java.io.Serializable)
        } else {
            throw UnsupportedOperationException(
                Bundle::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SeriesFragmentArgs {
            // The class loader is set before any read, so Parcelable values nested in the bundle
            // unparcel with this app's classes.
            bundle.classLoader = SeriesFragmentArgs::class.java.classLoader
            val __destinationExtra : Bundle?
            if (bundle.containsKey("destinationExtra")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                    java.io.Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    // The nullable cast lets a stored null through to the check below. A
                    // non-Bundle value under the key throws ClassCastException here.
                    __destinationExtra = bundle.get("destinationExtra") as Bundle?
                } else {
                    throw UnsupportedOperationException(
                        Bundle::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // A present key holding null is rejected separately from a missing key, so each
                // case gets its own message.
                if (__destinationExtra == null) {
                    throw IllegalArgumentException("Argument \"destinationExtra\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"destinationExtra\" is missing and does not have an android:defaultValue")
            }
            return SeriesFragmentArgs(__destinationExtra)
        }
    }
}
