/*
 * Holds the one required navigation argument of the error screen, a Bundle stored under the key
 * "retryBundle". toBundle writes it under the same key that fromBundle reads, and ErrorFragment
 * uses fromBundle on its arguments to get the bundle it passes to retryRedirection.
 */
package fr.fenroren.ocs.screens.ui.errors

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

data class ErrorFragmentArgs(
    val retryBundle: Bundle
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Bundle implements Parcelable, so this check holds and the value is stored with
        // putParcelable; the other two branches are not reached for this type.
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putParcelable("retryBundle", this.retryBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putSerializable("retryBundle", this.retryBundle as Serializable)
        } else {
            throw UnsupportedOperationException(Bundle::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ErrorFragmentArgs {
            // The class loader is set before any read so that nested values can be unparceled with
            // this module's classes if the outer bundle still holds parceled data.
            bundle.classLoader = ErrorFragmentArgs::class.java.classLoader
            val __retryBundle : Bundle?
            if (bundle.containsKey("retryBundle")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                        Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    // A value that is not a Bundle makes this cast throw ClassCastException, and a
                    // key mapped to null is rejected just below, so the constructor always
                    // receives a non-null Bundle.
                    __retryBundle = bundle.get("retryBundle") as Bundle?
                    if (__retryBundle == null) {
                        throw IllegalArgumentException("Argument \"retryBundle\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(Bundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // The argument has no default, so opening the error screen without "retryBundle"
                // makes every fromBundle call throw here.
                throw IllegalArgumentException("Required argument \"retryBundle\" is missing and does not have an android:defaultValue")
            }
            return ErrorFragmentArgs(__retryBundle)
        }
    }
}
