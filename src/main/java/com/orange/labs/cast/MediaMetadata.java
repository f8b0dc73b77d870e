package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Encapsulates metadata for media.
*
* The class should always be handled as a generic trackMetadata, but specific types of information can be stored.
*/
public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final int MEDIA_TYPE_USER = 100;

    public static final String KEY_ALBUM_ARTIST = "album_artist";
    public static final String KEY_ALBUM_TITLE = "album_title";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_BROADCAST_DATE = "broadcast_date"; // for movie or episode
    public static final String KEY_COMPOSER = "composer";
    public static final String KEY_DISC_NUMBER = "disc_number"; // for audio tracks
    public static final String KEY_EPISODE_NUMBER = "episode_number"; // for TV episodes
    public static final String KEY_SEASON_NUMBER = "season_number"; // for TV seasons and TV episodes
    public static final String KEY_SERIES_TITLE = "series_title"; // for TV series
    public static final String KEY_STUDIO = "studio"; // movie studio
    public static final String KEY_SUBTITLE = "subtitle"; // news story short description
    public static final String KEY_TITLE = "title";
    public static final String KEY_TRACK_NUMBER = "track_number"; // for audio tracks

    public static final String KEY_CREATION_DATE = "creation_date";
    public static final String KEY_RELEASE_DATE = "release_date";
    public static final String KEY_LOCATION_NAME = "location_name";
    public static final String KEY_LOCATION_LATITUDE = "location_latitude";
    public static final String KEY_LOCATION_LONGITUDE = "location_longitude";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    private final int mMediaType;

    private List<WebImage> mImages = new ArrayList<>();
    private HashMap<String, Object> mMetadata = new HashMap<>();

    public MediaMetadata(){
        mMediaType = MEDIA_TYPE_GENERIC;
    }

    public MediaMetadata(int mediaType){
        mMediaType = mediaType;
    }

    public void addImage(WebImage img) {
        mImages.add(img);
    }

    /*
    *  Clears the trackMetadata, including all trackMetadata fields and image references.
    */
    public void clear() {
        clearImages();
        // The map and image list are replaced, not emptied. Collections obtained earlier from
        // getMetadata(), getImages() or keySet() keep the old contents and no longer follow this
        // object.
        mMetadata = new HashMap<>();
    }

    /**
     * Returns the live map. Changes made through it skip the key and type checks of the put
     * methods.
     */
    public HashMap<String, Object> getMetadata() {
        return mMetadata;
    }

    public void clearImages() {
        mImages = new ArrayList<>();
    }

    /*
    *  Returns whether this trackMetadata contains a value for the given key.
    */
    public boolean containsKey(String key) {
        return mMetadata.containsKey(key);
    }

    /*
    *  Retrieves a date from the trackMetadata associated with the given key.
    */
    public Calendar getDate(String key) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Object value = mMetadata.get(key);
        if (value == null) {
            return null;
        }

        // A stored null and an absent key both give null. A value of another type is an error, not
        // a conversion.
        if (!(value instanceof Date)) {
            throw new IllegalArgumentException("value is not a date");
        }

        Date time = (Date)value;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }

    /*
    *  Retrieves a date from the trackMetadata associated with the given key, formatted as
    *  "yyyy-MM-dd HH:mm:ss.SSSZ".
    */
    public String getDateAsString(String key) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Object value = mMetadata.get(key);
        if (value == null) {
            return null;
        }

        if (!(value instanceof Date)) {
            throw new IllegalArgumentException("value is not a date");
        }

        Date time = (Date)value;

        // Uses the default time zone and locale. Z renders the numeric offset, such as +0100.
        String format = "yyyy-MM-dd HH:mm:ss.SSSZ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        return dateFormat.format(time);
    }

    /*
    *  Retrieves an Double from the trackMetadata associated with the given key.
    */
    public Double getDouble(String key) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Object value = mMetadata.get(key);
        if (value == null) {
            return null;
        }

        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("value is not a double");
        }
        return (Double)value;
    }

    /*
    *  Returns the current list of images associated with this trackMetadata.
    */
    public List<WebImage> getImages() {
        // Returns the live list. Additions through it show up in hasImages() and equals().
        return mImages;
    }

    /*
    *  Retrieves an integer from the trackMetadata associated with the given key.
    */
    public Integer getInt(String key) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Object value = mMetadata.get(key);
        if (value == null) {
            return null;
        }

        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("value is not an integer");
        }

        return (Integer)value;
    }

    /*
    *  Returns the media type of this trackMetadata.
    */
    public int getMediaType() {
        return mMediaType;
    }

    /*
    *  Retrieves a string from the trackMetadata associated with the given key.
    */
    public String getString(String key) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Object value = mMetadata.get(key);
        if (value == null) {
            return null;
        }

        if (!(value instanceof String)) {
            throw new IllegalArgumentException("value is not a String");
        }
        return (String)value;
    }

    /*
    *  Returns whether a MediaMetadata object is a container for Web Images (has images)
    */
    public boolean hasImages() {
        return mImages.size() > 0;
    }

    /*
    *  Returns a Set of the keys contained in this object.
    */
    public Set<String> keySet() {
        return mMetadata.keySet();
    }

    /*
    *  Puts a date into the trackMetadata with the given key.
    */
    public void putDate(String key, Calendar date) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // A null date throws NullPointerException. Only the instant is kept, so getDate rebuilds
        // it in the default time zone and locale, not in the zone of the Calendar passed in.
        mMetadata.put(key, date.getTime());
    }

    /*
    *  Puts an Double into the trackMetadata with the given key.
    */
    public void putDouble(String key, double value) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }
        mMetadata.put(key, (Double)value);
    }

    /*
    *  Puts an integer into the trackMetadata with the given key.
    */
    public void putInt(String key, int value) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }

        mMetadata.put(key, (Integer)value);
    }

    /*
    *  Puts a String into the trackMetadata with the given key.
    */
    public void putString(String key, String value) {
        if ((key == null) || key.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // A null value is stored as a mapping, so containsKey then returns true while getString
        // returns null.
        mMetadata.put(key, value);
    }

    public static MediaMetadata fromJSON(JSONObject mediaInfoJson) throws JSONException {
        // A missing "media_type" falls back to MEDIA_TYPE_GENERIC. The value is not checked
        // against the MEDIA_TYPE constants.
        MediaMetadata metadata = new MediaMetadata(mediaInfoJson.has("media_type") ? mediaInfoJson.getInt("media_type") : MEDIA_TYPE_GENERIC);

        if (mediaInfoJson.has("images")) {
            List<WebImage> images = WebImage.getImagesFromJSON(mediaInfoJson.getJSONArray("images"));
            for (WebImage image : images) {
                metadata.addImage(image);
            }
        }

        for (Iterator<String> iter = mediaInfoJson.keys(); iter.hasNext(); ) {
            String key = iter.next();
            // "media_type" and "images" are read above and kept out of the map. Every other
            // top-level key becomes a metadata entry.
            if (!key.equals("media_type") && !key.equals("images")) {
                // Values go in unconverted, as org.json produced them (Integer, Long, Double,
                // String, JSONObject, JSONArray or JSONObject.NULL). The typed getters accept only
                // an exact type match, so a JSON 5 is an Integer and getDouble throws on it. A
                // date arrives as a String, never a Date, so getDate throws on it too.
                metadata.getMetadata().put(key, mediaInfoJson.get(key));
            }
        }

        return metadata;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaMetadata)) {
            return false;
        }
        MediaMetadata other = (MediaMetadata) obj;
        // Image order matters, because lists compare element by element.
        if ((mMediaType != other.mMediaType)
                || !mMetadata.equals(other.mMetadata)
                || !mImages.equals(other.mImages)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only metadata feeds the hash, so instances that differ only in media type or images get
        // the same hash.
        int hashCode = 17;
        for (String key : mMetadata.keySet()) {
            hashCode = hashCode * 31 + (mMetadata.get(key) == null ? 0 : mMetadata.get(key).hashCode());
        }
        hashCode = hashCode * 31 + mMetadata.hashCode();
        return hashCode;
    }

}
