/*
 * Holds the descriptive data of a cast application (name, sender identifier, application ID,
 * images and supported namespace strings) and moves it across Android parcels. writeToParcel and
 * the Parcel constructor must handle the fields in the same order for a round trip to rebuild an
 * equal object. Namespace queries check the stored list, and equals and hashCode compare all five
 * fields.
 */
package com.orange.labs.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMetadata implements Parcelable {
    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor, so it depends on
     * the field order written by writeToParcel.
     */
    public static final Creator<ApplicationMetadata> CREATOR = new Creator<ApplicationMetadata>() {
        public ApplicationMetadata createFromParcel(Parcel parcel) {
            return new ApplicationMetadata(parcel);
        }

        public ApplicationMetadata[] newArray(int size) {
            return new ApplicationMetadata[size];
        }
    };

    private final String mApplicationId;
    private final String mName;
    private final String mSenderAppIdentifier;
    /**
     * Searched by both namespace queries, so those methods need it to be non-null.
     */
    private final List<String> mNamespaces;
    private final List<WebImage> mWebImages;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The lists are stored by reference, not copied, so later changes the caller makes to them
     * show up in this object.
     */
    public ApplicationMetadata(String name, String senderAppIdentifier, String applicationId, List<WebImage> images, List<String> namespaces) {
        mName = name;
        mSenderAppIdentifier = senderAppIdentifier;
        mApplicationId = applicationId;
        mWebImages = images;
        mNamespaces = namespaces;
    }

    /**
     * Reads name, sender identifier, application ID, images, then namespaces, the same order
     * writeToParcel uses. Both lists are freshly created here, so objects built from a parcel
     * never hold null lists.
     */
    public ApplicationMetadata(Parcel parcel) {
        mName = parcel.readString();
        mSenderAppIdentifier = parcel.readString();
        mApplicationId = parcel.readString();

        mWebImages = new ArrayList<>();
        parcel.readTypedList(mWebImages, WebImage.CREATOR);

        mNamespaces = new ArrayList<>();
        parcel.readStringList(mNamespaces);
    }

    public String getName() {
        return mName;
    }

    public List<WebImage> getImages() {
        return mWebImages;
    }

    public String getSenderAppIdentifier() {
        return mSenderAppIdentifier;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public boolean isNamespaceSupported(String namespace) {
        // Matching uses String.equals, so the check is case-sensitive and exact.
        return mNamespaces.contains(namespace);
    }

    @Override
    public void writeToParcel(Parcel out, int parcelableFlag) {
        out.writeString(mName);
        out.writeString(mSenderAppIdentifier);
        out.writeString(mApplicationId);

        out.writeTypedList(mWebImages);

        out.writeStringList(mNamespaces);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ApplicationMetadata other = (ApplicationMetadata) obj;

        if (mName != null ? ! mName.equals(other.mName) : other.mName != null) {
            return false;
        }
        if (mSenderAppIdentifier != null ? ! mSenderAppIdentifier.equals(other.mSenderAppIdentifier) : other.mSenderAppIdentifier != null) {
            return false;
        }
        if (mApplicationId != null ? ! mApplicationId.equals(other.mApplicationId) : other.mApplicationId != null) {
            return false;
        }
        if (mWebImages != null ? ! mWebImages.equals(other.mWebImages) : other.mWebImages != null) {
            return false;
        }
        return mNamespaces != null ? mNamespaces.equals(other.mNamespaces) : other.mNamespaces == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual multiply-by-31 scheme, so equal
        // objects always get equal hashes.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mSenderAppIdentifier != null ? mSenderAppIdentifier.hashCode() : 0);
        result = 31 * result + (mApplicationId != null ? mApplicationId.hashCode() : 0);
        result = 31 * result + (mWebImages != null ? mWebImages.hashCode() : 0);
        result = 31 * result + (mNamespaces != null ? mNamespaces.hashCode() : 0);
        return result;
    }

    /**
     * Returns false at the first missing entry: with stored ["a","b"], the query ["a","c"] passes
     * "a" and fails on "c".
     */
    public boolean areNamespacesSupported(List<String> namespaces) {
        // an empty list is always supported
        for (String namespace : namespaces) {
            if ( ! mNamespaces.contains(namespace)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // A null list is reported with a count of 0 instead of throwing.
        return "applicationId: " + mApplicationId
               + ", name: " + mName
               + ", senderAppIdentifier: " + mSenderAppIdentifier
               + ", webimages count: " + ((mWebImages == null) ? 0 : mWebImages.size())
               + ", namespaces count: " + ((mNamespaces == null) ? 0 : mNamespaces.size());
    }
}
