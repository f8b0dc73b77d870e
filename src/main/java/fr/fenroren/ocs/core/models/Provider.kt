/*
 * Holds one provider's id, name and URLs and makes it Parcelable. Android can then pass it between
 * components by writing and reading its seven strings in a fixed order.
 */
package fr.fenroren.ocs.core.models

import android.os.Parcel
import android.os.Parcelable

data class Provider(
    val id: String,
    val authUrl: String,
    val imageUrl: String,
    val bigImageUrl: String,
    val homeUrl: String,
    val name: String,
    val urlAccount: String
): Parcelable {
    // Missing strings in the parcel fall back to empty strings
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * The write order must match the Parcel constructor's reads exactly, or fields arrive swapped
     * on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(authUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(bigImageUrl)
        parcel.writeString(homeUrl)
        parcel.writeString(name)
        parcel.writeString(urlAccount)
    }

    /**
     * Only strings are written, so no special content flags apply.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Provider> {
        override fun createFromParcel(parcel: Parcel): Provider = Provider(parcel)

        override fun newArray(size: Int): Array<Provider?> = arrayOfNulls(size)
    }
}
