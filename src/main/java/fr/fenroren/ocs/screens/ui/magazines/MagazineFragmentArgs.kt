/*
 * Carries a single required Bundle argument, destinationExtra, for the magazine screen between
 * navigation destinations. toBundle writes it under the key "destinationExtra" and fromBundle
 * reads it back from that key, so both sides must keep the same key string.
 */
package fr.fenroren.ocs.screens.ui.magazines

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class MagazineFragmentArgs(
    val destinationExtra: Bundle
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Bundle implements Parcelable, so this first branch is taken and the Serializable and
        // exception branches are not reached for this type.
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putParcelable("destinationExtra", this.destinationExtra as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putSerializable("destinationExtra", this.destinationExtra as Serializable)
        } else {
            throw UnsupportedOperationException(Bundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MagazineFragmentArgs {
            // Sets the class loader before reading so the nested Bundle's parceled values can be
            // unmarshalled with this app's classes.
            bundle.classLoader = MagazineFragmentArgs::class.java.classLoader
            val __destinationExtra : Bundle?
            if (bundle.containsKey("destinationExtra")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                    Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    @Suppress("DEPRECATION")
                    __destinationExtra = bundle.get("destinationExtra") as Bundle?
                } else {
                    throw UnsupportedOperationException(Bundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected just like a missing key, so a returned
                // instance always has a non-null destinationExtra.
                if (__destinationExtra == null) {
                    throw IllegalArgumentException("Argument \"destinationExtra\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"destinationExtra\" is missing and does not have an android:defaultValue")
            }
            return MagazineFragmentArgs(__destinationExtra)
        }
    }
}
