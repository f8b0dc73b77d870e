/*
 * Wraps an Android Bundle of string tracking parameters, replacing missing values on write and
 * allowing bundles to be merged and dumped as text.
 */
package fr.fenroren.ocs.core.domain.tracking

import android.os.Bundle

class TrackingBundle {
    val LOG_TAG: String = TrackingBundle::class.java.name
    /**
     * Only this class can replace the Bundle, but callers get the live instance and can modify its
     * contents directly.
     */
    var bundle: Bundle
        private set

    init {
        bundle = Bundle()
    }

    // Null or empty values are stored as "undefined"
    fun putString(key: String, value: String?) {
        bundle.putString(key, if (value.isNullOrEmpty()) TrackingConstants.UNKNOWN_VALUE else value)
    }


    fun getString(key: String): String? {
        return bundle.getString(key)
    }

    /**
     * Copies every entry of the other bundle into this one; keys present in both take the other
     * bundle's value.
     */
    fun putAll(trackingBundle: TrackingBundle) {
        bundle.putAll(trackingBundle.bundle)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append("track [$key] = ${bundle.getString(key)}\n")
        }
        return sb.toString()
    }
}
