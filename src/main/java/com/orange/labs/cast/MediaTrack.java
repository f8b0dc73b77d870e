package com.orange.labs.cast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 This class defines the json structured data :

{ "tracks": { "audio": [ { "id": "1"
                         , "name": "Français"
                         , "language": "fr"
                         , "selected": 1
                         },
                         { "id": "2"
                         , "name": "English"
                         , "language": "en"
                         , "selected": 0
                         }
                       ],
               "subtitle": [ { "id": "3"
                             , "name": "Français"
                             , "language": "fr"
                             , "selected": 1
                             },
                             { "id": "4"
                             , "name": "English"
                             , "language": "en"
                             , "selected": 0
                             }
                           ]
                  }
}

Caution : names are always strings (they may look like numbers !)

*/
    public class MediaTrack {
    /*
    * Definition of track type
    */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /*
    * Definition of text track subtype
    */
    public static final int SUBTYPE_UNKNOWN = -1;
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    private static final String KEY_AUDIO = "audio";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_VIDEO = "video";

    private final long mTrackId;
    private final int mTrackType;
    /**
     * Content ID and type stay changeable through their setters. The other fields are fixed when
     * the track is built.
     */
    private String mContentId;
    private String mContentType;
    private final JSONObject mCustomData;
    private final String mLanguage;
    private final String mTrackName;
    private final int mSubtype;

    public static final class Builder {
        private final long trackId;
        private final int trackType;
        private String contentId;
        private String contentType;
        private JSONObject customData;
        private String language;
        private String trackName;
        private int subtype;

        /**
         * Constructor that requires the media track ID and {@link MediaTrack} type.
         */
        public Builder(long trackId, int trackType) {
            // Only the four TYPE_ constants are accepted. The ID itself is not checked.
            if ((trackType != TYPE_UNKNOWN) && (trackType != TYPE_TEXT)
                    && (trackType != TYPE_AUDIO)&& (trackType != TYPE_VIDEO)) {
                throw new IllegalArgumentException("Unknown track type");
            }
            this.trackId = trackId;
            this.trackType = trackType;
        }

        /**
         * Set the content ID for the media track
         */
        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        /**
         * Set the mime content type for the media track.
         */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Set the custom data (optional).
         */
        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Set the media track language.
         */
        public Builder setLanguage(Locale language) {
            // Keeps only the language code of the Locale. A null Locale throws
            // NullPointerException.
            this.language = language.getLanguage();
            return this;
        }

        /**
         * Set the media track language.
         */
        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Set the media track name.
         */
        public Builder setName(String trackName) {
            this.trackName = trackName;
            return this;
        }

        /**
         * Set the subtype of the text track.
         */
        public Builder setSubtype(int subtype) {
            // Accepts SUBTYPE_UNKNOWN (-1) through SUBTYPE_METADATA (5). If this is never called,
            // the subtype stays 0, which is SUBTYPE_NONE.
            if ((subtype < SUBTYPE_UNKNOWN) || (subtype > SUBTYPE_METADATA)) {
                throw new IllegalArgumentException("Unknown track subtype");
            }
            this.subtype = subtype;
            return this;
        }

        /**
         * Build a MediaTrack from the Builder
         */
        public MediaTrack build() {
            return new MediaTrack(this);
        }
    }

    public MediaTrack(Builder builder) {
        mTrackId = builder.trackId;
        mTrackType = builder.trackType;
        mContentId = builder.contentId;
        mContentType = builder.contentType;
        mCustomData = builder.customData;
        mLanguage = builder.language;
        mTrackName = builder.trackName;
        mSubtype = builder.subtype;
    }


    public static List<MediaTrack> fromJSON(JSONObject trackJsonObject) throws JSONException {
        List<MediaTrack> tracks = new ArrayList<>();

        for (Iterator<String> iterType = trackJsonObject.keys(); iterType.hasNext(); ) {
            String keyType = iterType.next();
            int typeTrack = typeFromString(keyType);

            // Keys other than audio, video and subtitle produce no tracks.
            if (typeTrack != TYPE_UNKNOWN) {
                JSONArray typeJsonArray = trackJsonObject.getJSONArray(keyType);
                for (int i = 0; i < typeJsonArray.length(); i++) {
                    // Null entries are skipped. A non-array value under a known key throws
                    // JSONException at getJSONArray above.
                    if (!typeJsonArray.isNull(i)) {
                        tracks.add(fromJSON(typeTrack, typeJsonArray.getJSONObject(i)));
                    }
                }
            }
        }

        return tracks;
    }

    public static MediaTrack fromJSON(int typeTrack, JSONObject trackJsonObject) throws JSONException {
        // "id", "name" and "language" are required, and a missing one throws JSONException.
        // org.json converts numeric strings, so "id": "1" reads as 1. Subtype, content ID and
        // content type are left unset.
        MediaTrack.Builder trackBuilder = new MediaTrack.Builder(trackJsonObject.getInt("id"), typeTrack)
                .setName(trackJsonObject.getString("name"))
                .setLanguage(trackJsonObject.getString("language"));

        if (trackJsonObject.has("custom_data")) {
            trackBuilder.setCustomData(trackJsonObject.getJSONObject("custom_data"));
        }
        return trackBuilder.build();
    }

    /**
     * Groups the tracks under their type's key, in the form that {@link #fromJSON(JSONObject)}
     * reads, none of them selected. A track of an unknown type is left out.
     */
    public static JSONObject toJSON(List<MediaTrack> tracks) throws JSONException {
        JSONObject trackJsonObject = new JSONObject();
        for (MediaTrack track : tracks) {
            String keyType = track.mTrackType == TYPE_AUDIO ? KEY_AUDIO
                    : track.mTrackType == TYPE_VIDEO ? KEY_VIDEO
                    : track.mTrackType == TYPE_TEXT ? KEY_SUBTITLE : null;
            if (keyType != null) {
                if (!trackJsonObject.has(keyType)) {
                    trackJsonObject.put(keyType, new JSONArray());
                }
                trackJsonObject.getJSONArray(keyType).put(track.toJSON(false));
            }
        }
        return trackJsonObject;
    }

    public static int typeFromString(String typeString) {
        switch (typeString) {
            case KEY_AUDIO:
                return TYPE_AUDIO;
            case KEY_VIDEO:
                return TYPE_VIDEO;
            case KEY_SUBTITLE:
                return TYPE_TEXT;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * Retrieves the identifier of the {@link MediaTrack}.
     */
    public long getId() {
        return mTrackId;
    }

    /**
     * Retrieves the type of the {@link MediaTrack}.
     */
    public int getType() {
        return mTrackType;
    }

    /**
     * Retrieves the content ID of the {@link MediaTrack}.
     */
    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    /**
     * Retrieves the content type of the {@link MediaTrack}.
     */
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Retrieves the opaque custom data of the {@link MediaTrack} as a {@link JSONObject}.
     */
    public JSONObject getCustomData() {
        return mCustomData;
    }

    /**
     * Retrieves the language of the {@link MediaTrack}.
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Retrieves the human-readable name of the {@link MediaTrack}. The name might be {@code null}.
     */
    public String getName() {
        return mTrackName;
    }

    /**
     * The subtype of a {@link MediaTrack}.
     */
    public int getSubtype() {
        return mSubtype;
    }

    /**
     * Returns a string representation of the media track.
     */
    @Override
    public String toString() {
        // Can return null, because the Builder does not require a name.
        return mTrackName;
    }

    /**
     * Returns the track as a json Object, with its selection state.
     */
    public JSONObject toJSON(boolean isActive){

        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null. A track without a name, language or custom
            // data gives an object without those keys.
            jsonObject.put("id", mTrackId);
            jsonObject.put("name", mTrackName);
            jsonObject.put("language", mLanguage);
            jsonObject.put("selected", isActive ? 1 : 0);
            jsonObject.put("customData", mCustomData);

        } catch (JSONException e) {
            // On failure the exception is only printed, and the object built so far is returned.
            e.printStackTrace();
        }

        return jsonObject;

    }

    public static long[] getActiveTracksIds(JSONObject trackJsonObject) throws JSONException {

        ArrayList<Long> activeTracks = new ArrayList<>();

        // IDs are collected in key iteration order, then array order. For the example in the class
        // header this gives IDs 1 and 3, in whichever order "audio" and "subtitle" are iterated.
        for (Iterator<String> iterType = trackJsonObject.keys(); iterType.hasNext();){
            String keyType = iterType.next();
            int typeTrack = typeFromString(keyType);
            // Keys other than audio, video and subtitle are skipped.
            if (typeTrack != TYPE_UNKNOWN) {
                JSONArray typeJsonArray = trackJsonObject.getJSONArray(keyType);
                for (int i = 0; i < typeJsonArray.length(); i++) {
                    if(!typeJsonArray.isNull(i)) {

                        JSONObject jsonObject = typeJsonArray.getJSONObject(i);

                        // Every entry needs "selected"; a missing one throws JSONException. Only
                        // exactly 1 marks a track active, and 0 or any other number does not.
                        if (jsonObject.getInt("selected") == 1) {
                            activeTracks.add (new Long(jsonObject.getLong("id")));
                        }
                    }
                }
            }
        }

        // From ArrayList to array
        if (activeTracks.size() > 0) {
            long[] arrayTracks = new long[activeTracks.size()];
            for ( int i = 0; i < activeTracks.size(); i++) {
                arrayTracks[i] = activeTracks.get(i).longValue();
            }
           return  arrayTracks;
        } else {
            // No selected track gives null, not an empty array, and MediaStatus reads null as no
            // active tracks.
            return null;
        }

    }
}
