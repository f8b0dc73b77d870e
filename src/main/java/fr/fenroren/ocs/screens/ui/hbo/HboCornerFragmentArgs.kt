/*
 * Carries the single required argument of the HBO corner screen, a Bundle named
 * "destinationExtra", between navigation and the fragment. toBundle and fromBundle use the same
 * key string, so a bundle built by toBundle can be read back by fromBundle. Reading checks, in
 * order, that the key exists, that the value can be cast to Bundle and that it is not null, and
 * throws at the first check that fails.
 */
package fr.fenroren.ocs.screens.ui.hbo

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

data class HboCornerFragmentArgs(
        val destinationExtra: Bundle
) : NavArgs {

        fun toBundle(): Bundle {
                val result = Bundle()
                // Bundle implements Parcelable, so the value is always written with putParcelable
                // and the Serializable and exception branches do not run.
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
                        result.putParcelable("destinationExtra", this.destinationExtra as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                        result.putSerializable("destinationExtra", this.destinationExtra as Serializable)
                } else {
                        throw UnsupportedOperationException(Bundle::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
        }

        companion object {
                @JvmStatic
                fun fromBundle(bundle: Bundle): HboCornerFragmentArgs {
                        // The class loader must be set before containsKey or get, because those
                        // calls may unparcel the bundle contents.
                        bundle.classLoader = HboCornerFragmentArgs::class.java.classLoader
                        val __destinationExtra : Bundle?
                        if (bundle.containsKey("destinationExtra")) {
                                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                                        Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                                        // get returns null both for a key explicitly mapped to
                                        // null and, on the platform, for a value it fails to
                                        // unparcel; either way the next check throws
                                        // IllegalArgumentException.
                                        __destinationExtra = bundle.get("destinationExtra") as Bundle?
                                        if (__destinationExtra == null) {
                                                throw IllegalArgumentException("Argument \"destinationExtra\" is marked as non-null but was passed a null value.")
                                        }
                                } else {
                                        throw UnsupportedOperationException(Bundle::class.java.name +
                                                " must implement Parcelable or Serializable or must be an Enum.")
                                }
                        } else {
                                // A missing key is an error, not an empty extra: for example, a
                                // bundle holding only "retryBundle" fails here.
                                throw IllegalArgumentException("Required argument \"destinationExtra\" is missing and does not have an android:defaultValue")
                        }
                        return HboCornerFragmentArgs(__destinationExtra)
                }
        }
}
