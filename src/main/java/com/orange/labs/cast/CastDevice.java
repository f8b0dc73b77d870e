/*
 * Describes a discovered cast receiver (id, manufacturer, name, model, icons, address and port)
 * and carries it between Android components as a Parcelable inside a Bundle. Instances come from
 * the full constructor, from a Parcel, or from a DIAL Device whose application URL supplies the
 * address and port. Icon lists are sorted by ascending width on construction, so getIcon can
 * return the first icon that is wide enough. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.orange.labs.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.orange.labs.cast.common.oms.images.WebImage;
import com.orange.labs.opencast.dial.Device;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CastDevice implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; getParcelable in getFromBundle relies on
     * it.
     */
    public static final Creator<CastDevice> CREATOR = new Creator<CastDevice>() {

        @Override
        public CastDevice createFromParcel(Parcel source) {
            return new CastDevice(source);
        }

        @Override
        public CastDevice[] newArray(int size) {
            return new CastDevice[size];
        }
    };

    private static final String TAG = "CastDevice";

    private static final String EXTRA_CAST_DEVICE = "com.orange.labs.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;

    private final String mManufacturerName;

    /**
     * Not final: the Device constructor sets it to "1.0", the full constructor leaves it null, and
     * setDeviceVersion can change it.
     */
    private String mDeviceVersion;

    private final String mFriendlyName;

    private final List<WebImage> mIcons;

    private final InetAddress mIpAddress;

    private final String mModelName;

    private final int mServicePort;

    public CastDevice(String deviceId, String manufacturerName, String friendlyName, List<WebImage> icons, InetAddress ipAddress, String modelName, int servicePort) {
        mDeviceId = deviceId;
        mManufacturerName = manufacturerName;
        mFriendlyName = friendlyName;
        // A null list becomes an empty one so hasIcons and sorting work. A non-null list is kept
        // and sorted in place, so the caller's own list is reordered too.
        mIcons = icons == null ? new ArrayList<WebImage>() : icons;
        sortIconsSmallerToBigger();
        mIpAddress = ipAddress;
        mModelName = modelName;
        mServicePort = servicePort;
    }

    public CastDevice(Parcel in) {
        // Reads must follow exactly the order used in writeToParcel; a swap would shift every
        // later field.
        mDeviceId = in.readString();
        mManufacturerName = in.readString();
        mDeviceVersion = in.readString();
        mFriendlyName = in.readString();
        mIcons = new ArrayList<>();
        in.readTypedList(mIcons, WebImage.CREATOR);
        sortIconsSmallerToBigger();
        // Both IPv4 and IPv6 addresses can be read back.
        mIpAddress = (InetAddress) in.readSerializable();
        mModelName = in.readString();
        mServicePort = in.readInt();
    }

    /**
     * Orders icons by ascending width; equal widths keep their relative order because
     * Collections.sort is stable.
     */
    private static final Comparator<WebImage> comparatorIcons = new Comparator<WebImage>() {
        @Override
        public int compare(WebImage lhs, WebImage rhs) {
            return lhs.getWidth() - rhs.getWidth();
        }
    };

    private void sortIconsSmallerToBigger() {
        if (hasIcons()) {
            Collections.sort(mIcons, comparatorIcons);
        }
    }

    public static CastDevice getFromBundle(Bundle extras) {
        // The class's own key is tried first, so a Bundle holding both keys yields the stored
        // CastDevice.
        if (extras.containsKey(EXTRA_CAST_DEVICE)) {
            return extras.getParcelable(EXTRA_CAST_DEVICE);
        }
        // Bundles carrying a DIAL Device under its own key are still read here.
        if (extras.containsKey("com.orange.labs.opencast.EXTRA_DEVICE")) {
            final Device device = extras.getParcelable("com.orange.labs.opencast.EXTRA_DEVICE");
            return new CastDevice(device);
        }
        // Null when neither key is present.
        return null;
    }

    public void putInBundle(Bundle extras) {
        extras.putParcelable(EXTRA_CAST_DEVICE, this);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getManufacturerName() {
        return mManufacturerName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public List<WebImage> getIcons() {
        return mIcons;
    }

    public InetAddress getIpAddress() {
        return mIpAddress;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        mDeviceVersion = deviceVersion;
    }

    public int getServicePort() {
        return mServicePort;
    }

    /**
     * Extract the smallest icon wider than the requested width
     * Return null if no icon
     */
    public WebImage getIcon(int pixelWidthRequest, int pixelHeightRequest) {
        if (!hasIcons()) {
            return null;
        }

        for (WebImage webImage : mIcons) {
            // The icon must be strictly wider than requested. With widths 48, 96 and 192, a
            // request of 96 returns 192, as does a request of 100. Height is not consulted.
            if (webImage.getWidth() > pixelWidthRequest) {
                return webImage;
            }
        }
        // If the request size is bigger than the big one return the biggest one.
        return mIcons.get(mIcons.size() - 1);
    }

    public boolean hasIcons() {
        // The null check covers instances built from a Device, whose icon list is null.
        return mIcons != null && mIcons.size() > 0;
    }

    public boolean isSameDevice(CastDevice castDevice) {
        // Compares device ids only; castDevice must be non-null.
        return mDeviceId.equals(castDevice.getDeviceId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mManufacturerName);
        dest.writeString(mDeviceVersion);
        dest.writeString(mFriendlyName);
        dest.writeTypedList(mIcons);
        dest.writeSerializable(mIpAddress);
        dest.writeString(mModelName);
        dest.writeInt(mServicePort);
    }

    public CastDevice(Device device) {
        mDeviceId = device.getUuid();
        mManufacturerName = device.getManufacturer();
        mFriendlyName = device.getFriendlyName();
        // Left null rather than empty: hasIcons handles this, and getIcons returns null for such
        // devices.
        mIcons = null;

        InetAddress ipAddress = null;
        int servicePort = -1;
        try {
            // The URL's host gives the address and its port gives the service port; URL.getPort
            // returns -1 when the URL has no explicit port.
            final URL dialApplURL = new URL(device.getDialApplURL());
            // getByName may perform a name lookup when the host is not a literal address.
            ipAddress = InetAddress.getByName(dialApplURL.getHost());
            servicePort = dialApplURL.getPort();
        } catch (MalformedURLException e) {
            // On either failure the address stays null and the port stays -1; construction still
            // completes.
            Log.e(TAG, "could not parse address");
        } catch (UnknownHostException e) {
            Log.e(TAG, "could not parse address");
        }
        mIpAddress = ipAddress;
        mServicePort = servicePort;

        mModelName = device.getModelName();

        // Fixed version for every device built from DIAL data.
        mDeviceVersion = "1.0";
    }
}
