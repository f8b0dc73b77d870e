/*
 * Parcelable result holding an integer status code, an optional message and an optional
 * PendingIntent resolution, and serving as its own Result. writeToParcel and the private Parcel
 * constructor must handle the three fields in the same order (int, string, parcelable), and
 * CREATOR rebuilds instances through that constructor. The predicate methods classify the code:
 * zero or below counts as success, and 16 and 14 each have their own check.
 */
package com.orange.labs.cast.common.oms.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Status implements Parcelable, Result {

    public static final Creator CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };



    private int mStatusCode;
    private String mStatusMessage;
    private PendingIntent mPendingIntent;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.mStatusCode = statusCode;
        this.mStatusMessage = statusMessage;
        this.mPendingIntent = pendingIntent;
    }

    private Status(Parcel source) {
        this.mStatusCode = source.readInt();
        this.mStatusMessage  = source.readString();
        // Passes PendingIntent's class loader so the parcelable can be rebuilt in the process that
        // unparcels it.
        this.mPendingIntent = source.readParcelable(PendingIntent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.mStatusCode);
        dest.writeString(this.mStatusMessage);
        dest.writeParcelable(this.mPendingIntent, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }

    public String getStatusMessage() {
        return this.mStatusMessage;
    }

    public PendingIntent getResolution() {
        return this.mPendingIntent;
    }

    /**
     * True only when a PendingIntent was supplied to the constructor or read back from a parcel.
     */
    public boolean hasResolution() {
        return this.mPendingIntent != null;
    }

    /**
     * Any code at or below zero counts, so 0 and -1 both succeed and 1 does not.
     */
    public boolean isSuccess() {
        return this.mStatusCode <= 0;
    }

    public boolean isCanceled() {
        return this.mStatusCode == 16;
    }

    public boolean isInterrupted() {
        return this.mStatusCode == 14;
    }


    @Override
    public int hashCode() {
        // Hashes all three fields, so two statuses with the same code but different messages
        // usually hash differently.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.mStatusCode), this.mStatusMessage, this.mPendingIntent});
    }
}
