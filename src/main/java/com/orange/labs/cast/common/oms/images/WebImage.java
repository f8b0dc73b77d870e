package com.orange.labs.cast.common.oms.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a simple image stored on the web. A {@code WebImage} is immutable.
 */
public class WebImage implements Parcelable {
    /**
     * Width and height are never negative; 0 means the value is undefined.
     */
    private final int mWidth;
    private final int mHeight;
    private final Uri mUrl;

    /**
     * Constructs a {@code WebImage} instance using the provided {@code url}, {@code width} and
     * {@code height}. A value of 0 for {@code width} or {@code height} indicates that the
     * underlying image has an undefined value for that field. The url cannot be {@code null}.
     *
     * @throws IllegalArgumentException if the provided {@code url} is {@code null} or if
     *                                  {@code width} or {@code height} is negative.
     */
    public WebImage(Uri url, int width, int height) throws IllegalArgumentException {
        // The fields are assigned before validation. A throw discards the instance, so no invalid
        // WebImage is ever returned.
        mUrl = url;
        mWidth = width;
        mHeight = height;

        if (mUrl == null) {
            throw new IllegalArgumentException("url cannot be null");
        }

        // Zero is allowed and means undefined. Only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("width and height must not be negative");
        }
    }

    /**
     * Constructs a {@code WebImage} instance using only {@code url}. Both {@code width} and {@code
     * height} will be undefined (0).
     *
     * @throws IllegalArgumentException if the provided url is {@code null}
     */
    public WebImage(Uri url) throws IllegalArgumentException {
        this(url, 0, 0);
    }

    /**
     * Reconstructs a list of WebImage from a JSONArray.
     *
     * @throws JSONException if the JSON does not adhere to the WebImage schema
     */
    public static List<WebImage> getImagesFromJSON(JSONArray jsonArray) throws JSONException {
        List<WebImage> images = new ArrayList<>();

        // An empty array gives an empty list. One malformed element makes the whole call throw,
        // and no partial list is returned.
        for (int i = 0; i < jsonArray.length(); i++) {
            images.add(fromJSON(jsonArray.getJSONObject(i)));
        }

        return images;
    }

    /**
     * Reconstructs a WebImage from a JSONObject.
     *
     * @throws JSONException if the JSON does not adhere to the WebImage schema
     */
    public static WebImage fromJSON(JSONObject jsonObject) throws JSONException {
        // All three keys are required, and a missing key throws JSONException. A negative width or
        // height throws IllegalArgumentException instead.
        return new WebImage(
                Uri.parse(jsonObject.getString("url")),
                jsonObject.getInt("width"),
                jsonObject.getInt("height")
        );
    }

    /**
     * Reads in the order writeToParcel writes: url, then width, then height. The public
     * constructor's checks are not run here.
     */
    private WebImage(Parcel in) {
        mUrl = Uri.parse(in.readString());
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    /**
     * Returns the width (in pixels) or 0 if undefined
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the url to the image
     */
    public Uri getUrl() {
        return mUrl;
    }

    /**
     * Returns the height (in pixels) or 0 if undefined
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Keep this order in step with WebImage(Parcel), since the fields are read back by
        // position.
        dest.writeString(mUrl.toString());
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);

    }

    public static final Parcelable.Creator<WebImage> CREATOR =
            new Parcelable.Creator<WebImage>() {
                @Override
                public WebImage createFromParcel(Parcel in) {
                    return new WebImage(in);
                }

                @Override
                public WebImage[] newArray(int size) {
                    return new WebImage[size];
                }
            };

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            // The Uri object itself is stored, and it is written out through toString when the
            // JSON is serialized.
            object.put("url", mUrl);
            object.put("height", mHeight);
            object.put("width", mWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;


    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebImage webImage = (WebImage) o;

        if (mWidth != webImage.mWidth) return false;
        if (mHeight != webImage.mHeight) return false;
        // Equality covers url, width and height, the same fields hashCode uses.
        return mUrl != null ? mUrl.equals(webImage.mUrl) : webImage.mUrl == null;

    }

    @Override
    public int hashCode() {
        // For example, with url hash h, width 640 and height 480 the result is (31*h + 640)*31 +
        // 480.
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + mWidth;
        result = 31 * result + mHeight;
        return result;
    }
}
