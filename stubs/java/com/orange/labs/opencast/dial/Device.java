// Stand-in for com.orange.labs.opencast.dial.Device (opencast DIAL library, not served): a DIAL device passed as a Parcelable.
package com.orange.labs.opencast.dial;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    private final String mUuid;
    private final String mManufacturer;
    private final String mFriendlyName;
    private final String mDialApplURL;
    private final String mModelName;

    public Device(String uuid, String manufacturer, String friendlyName, String dialApplURL, String modelName) {
        mUuid = uuid;
        mManufacturer = manufacturer;
        mFriendlyName = friendlyName;
        mDialApplURL = dialApplURL;
        mModelName = modelName;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getDialApplURL() {
        return mDialApplURL;
    }

    public String getModelName() {
        return mModelName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUuid);
        dest.writeString(mManufacturer);
        dest.writeString(mFriendlyName);
        dest.writeString(mDialApplURL);
        dest.writeString(mModelName);
    }
}
