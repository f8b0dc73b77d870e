/*
 * Lets an Interstitial travel between Android components as a Parcelable: writeToParcel writes the
 * seven fields in declaration order, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order.
 */
package fr.fenroren.ocs.core.models.interstitials

import android.os.Parcel
import android.os.Parcelable

/**
 * Promo shown at start; duration is in seconds.
 */
data class Interstitial(
    val id: String,
    val imageUrl: String,
    val portraitImageUrl: String,
    val duration: Int,
    val buttonTitle: String,
    val detailLink: String,
    val linkAutoPlay: Boolean
) : Parcelable {
    // Missing strings in the parcel fall back to empty strings
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0
    )

    // Same order as the Parcel constructor reads
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imageUrl)
        parcel.writeString(portraitImageUrl)
        parcel.writeInt(duration)
        parcel.writeString(buttonTitle)
        parcel.writeString(detailLink)
        // The Boolean travels as an Int, 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (linkAutoPlay) 1 else 0)
    }

    /**
     * 0 means no field is a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Interstitial> {
        override fun createFromParcel(parcel: Parcel): Interstitial = Interstitial(parcel)

        /**
         * The array starts with every slot null.
         */
        override fun newArray(size: Int): Array<Interstitial?> = arrayOfNulls(size)
    }
}
