/*
 * Wraps the one required Bundle argument of the unitary screen for Navigation. toBundle writes it
 * under "destinationExtra" and fromBundle reads the same key back, so the two must stay in step. A
 * missing key or a null value makes fromBundle throw IllegalArgumentException.
 */
package fr.fenroren.ocs.screens.ui.unitary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs

/**
 * The class UnitaryFragmentArgs is used to pass arguments to the UnitaryFragment
 */
data class UnitaryFragmentArgs(
    val destinationExtra: Bundle
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Because Bundle is Parcelable, the extra is always stored through putParcelable. The
        // later branches apply only to types that are not.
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
        fun fromBundle(bundle: Bundle): UnitaryFragmentArgs {
            // The class loader is assigned before reading, so nested Parcelable values resolve
            // against this app's classes.
            bundle.classLoader = UnitaryFragmentArgs::class.java.classLoader
            val __destinationExtra : Bundle?
            if (bundle.containsKey("destinationExtra")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                    java.io.Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    // Casting to Bundle? passes a stored null on to the null check. Any other
                    // non-Bundle value fails here with ClassCastException.
                    __destinationExtra = bundle.get("destinationExtra") as Bundle?
                } else {
                    throw UnsupportedOperationException(
                        Bundle::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__destinationExtra == null) {
                    throw IllegalArgumentException("Argument \"destinationExtra\" is marked as non-null but was passed a null value.")
                }
            } else {
                // This is raised when the key is absent entirely. The earlier error covers a key
                // that is present but holds null.
                throw IllegalArgumentException("Required argument \"destinationExtra\" is missing and does not have an android:defaultValue")
            }
            return UnitaryFragmentArgs(__destinationExtra)
        }
    }
}
