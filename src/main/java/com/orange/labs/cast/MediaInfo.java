/*
 * Describes one media item (content id, MIME type, stream type, duration in milliseconds,
 * metadata, tracks, custom data and text track style) and converts it between Java objects and
 * JSON. An instance comes either from the Builder or from a JSON object, and update refreshes it
 * from later JSON while reporting whether anything changed. buildContentInfoJSON writes it back in
 * a different shape: stream type as its number and duration in milliseconds under stream_duration.
 * Equality and hashing use only content id, MIME type, stream type and duration.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {

    private String mContentId;
    private String mContentType;
    private JSONObject mCustomData;
    /**
     * Duration in milliseconds; JSON input gives seconds, which are multiplied by 1000.
     */
    private long mStreamDuration;
    /**
     * Holds one of the STREAM_TYPE_ constants.
     */
    private int mStreamType;
    private MediaMetadata mMetadata;
    private List<MediaTrack> mMediaTracks;
    private TextTrackStyle mTextTrackStyle;

    /**
     * Stream type codes; NONE is also the Builder's default, because its int field starts at 0.
     */
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final int STREAM_TYPE_INVALID = -1;

    public static final long UNKNOW_DURATION = -1;

    /**
     * Convert stream type from string to int flag
     */
    private int getStreamTypeFromString(String streamTypeString) {
        // Names match exactly and case-sensitively; any unrecognised name, such as "live", maps to
        // STREAM_TYPE_INVALID instead of throwing.
        switch(streamTypeString) {
            case "LIVE":
                return STREAM_TYPE_LIVE;
            case "BUFFERED":
                return STREAM_TYPE_BUFFERED;
            case "NONE":
                return STREAM_TYPE_NONE;
            case "INVALID":
                return STREAM_TYPE_INVALID;
            default:
                return STREAM_TYPE_INVALID;
        }
    }

    private MediaInfo(Builder builder) {
        mContentId = builder.contentId;
        mContentType = builder.contentType;
        mCustomData = builder.customData;
        mMetadata = builder.metadata;
        mStreamDuration = builder.streamDuration;
        mStreamType = builder.streamType;
        mMediaTracks = builder.mediaTracks;
        mTextTrackStyle = builder.textTrackStyle;
    }

    /**
     * content_id, mime_type and stream_type are required and throw JSONException when absent; the
     * other keys are optional and leave their fields at default null or 0.
     */
    MediaInfo(JSONObject json) throws JSONException {

        mContentId = json.getString("content_id");
        mContentType = json.getString("mime_type");
        mStreamType = getStreamTypeFromString(json.getString("stream_type"));

        if (json.has("meta_data")) {
            mMetadata = MediaMetadata.fromJSON(json.getJSONObject("meta_data"));
        }

        // A JSON null tracks value is skipped, because getJSONObject throws on it.
        if (json.has("tracks") && !json.isNull("tracks")) {
            JSONObject tracksData = json.getJSONObject("tracks");
            mMediaTracks = MediaTrack.fromJSON(tracksData);
        }

        // Example: 12.5 becomes 12500 ms; an explicit null gives 0, and NaN or infinite values
        // leave the field at its default 0.
        if (json.has("duration")) {
            if (json.isNull("duration")) {
                mStreamDuration = 0;
            } else {
                double durationInSeconds = json.optDouble("duration", 0);
                if (!Double.isNaN(durationInSeconds) && !Double.isInfinite(durationInSeconds)) {
                    mStreamDuration = (long) (1000.0 * durationInSeconds);
                }
            }
        }

        if (json.has("custom_data") && !json.isNull("custom_data")) {
            mCustomData = json.getJSONObject("custom_data");
        }
    }

    /**
     * Every changed field ORs in the same bit 1, so the result is 0 when nothing differed and 1
     * otherwise, without saying which field changed; a missing required key throws JSONException,
     * possibly after earlier fields were already replaced.
     */
    public int update(JSONObject json) throws JSONException {

        int modifiedFields = 0;

        String contentId = json.getString("content_id");
        if (!contentId.equals(mContentId)) {
            mContentId = contentId;
            modifiedFields |= 1;
        }

        String contentType = json.getString("mime_type");
        if (!contentType.equals(mContentType)) {
            mContentType = contentType;
            modifiedFields |= 1;
        }

        int streamType = getStreamTypeFromString(json.getString("stream_type"));
        if (streamType != mStreamType) {
            mStreamType = streamType;
            modifiedFields |= 1;
        }

        // The new metadata is compared with MediaMetadata.equals against the current value, which
        // may be null.
        if (json.has("meta_data")) {
            JSONObject metaData = json.getJSONObject("meta_data");
            MediaMetadata metadata = MediaMetadata.fromJSON(metaData);
            if (!metadata.equals(mMetadata)) {
                mMetadata = metadata;
                modifiedFields |= 1;
            }
        }

        // Tracks are replaced whenever present, without setting the changed bit.
        if (json.has("tracks") && !json.isNull("tracks")) {
            JSONObject tracksData = json.getJSONObject("tracks");
            mMediaTracks = MediaTrack.fromJSON(tracksData);
        }

        // There is no NaN or infinity check here: casting NaN to long gives 0 and infinity gives
        // Long.MAX_VALUE.
        if (json.has("duration")) {
            long streamDuration = 0;
            if (!json.isNull("duration")) {
                double durationInSeconds = json.optDouble("duration", 0);
                streamDuration = (long) (durationInSeconds * 1000.0);
            }
            if (streamDuration != mStreamDuration) {
                mStreamDuration = streamDuration;
                modifiedFields |= 1;
            }
        }

        if (json.has("custom_data") && !json.isNull("custom_data")) {
            JSONObject customData = json.getJSONObject("custom_data");
            // Custom data is compared by its serialized text; a null current value always counts
            // as a change.
            if (customData != null && (mCustomData == null || !customData.toString().equals(mCustomData.toString()))) {
                mCustomData = customData;
                modifiedFields |= 1;
            }
        }

        return modifiedFields;
    }

    public List<MediaTrack> getMediaTracks() {
        return mMediaTracks;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public TextTrackStyle getTextTrackStyle() {
        return mTextTrackStyle;
    }

    public void setTextTrackStyle(TextTrackStyle mTextTrackStyle) {
        this.mTextTrackStyle = mTextTrackStyle;
    }

    public void setMediaTracks(List<MediaTrack> mediaTracks) {
        this.mMediaTracks = mediaTracks;
    }

    /**
     * Build the JSON object describing this content and its metadata
     */
    public JSONObject buildContentInfoJSON() {
        // Keys written here differ from those read: stream type is the integer constant, and
        // duration is milliseconds under stream_duration.
        JSONObject contentInfoObj = new JSONObject();
        try {
            contentInfoObj.put("stream_type", mStreamType);
            contentInfoObj.put("content_id", mContentId);
            contentInfoObj.put("mime_type", mContentType);
            // tracks is omitted when the list is null or empty.
            if (mMediaTracks != null && mMediaTracks.size() > 0) {
                contentInfoObj.put("tracks", MediaTrack.toJSON(mMediaTracks));
            }
            contentInfoObj.put("stream_duration", mStreamDuration);
            if (mCustomData != null) {
                contentInfoObj.put("custom_data", mCustomData);
            }

            JSONObject metaDataObj = new JSONObject();
            // mMetadata must be set, since its media type, entries and images are read
            // unconditionally.
            metaDataObj.put("media_type", mMetadata.getMediaType());
            for(Map.Entry<String,Object> entry : mMetadata.getMetadata().entrySet()) {
                metaDataObj.put(entry.getKey(), entry.getValue());
            }
            JSONArray imagesArray = new JSONArray();
            for(WebImage image : mMetadata.getImages()) {
                imagesArray.put(image.toJSON());
            }
            // images is omitted when the metadata has none.
            if (imagesArray.length() > 0) {
                metaDataObj.put("images", imagesArray);
            }
            contentInfoObj.put("meta_data", metaDataObj);
        } catch (JSONException e) {
            // On JSONException the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return contentInfoObj;
    }

    /**
     * Copies the active track ids into a JSON array in the given order; null or empty input gives
     * an empty array.
     */
    public JSONArray buildTracksJSON(long[] activeTracks) {
        JSONArray tracksInfo = new JSONArray();

        if (activeTracks != null && activeTracks.length > 0) {
            for (long track : activeTracks) {
                tracksInfo.put(track);
            }
        }
        return tracksInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof MediaInfo))
            return false;
        MediaInfo mi = (MediaInfo)o;
        // Only content id, MIME type (null-aware on both sides), stream type and duration are
        // compared; metadata, tracks, custom data and text style do not affect equality.
        if (!this.mContentId.equals(mi.getContentId()) ||
            (this.mContentType == null ? mi.getContentType() != null : !this.mContentType.equals(mi.getContentType())) ||
            this.mStreamType != mi.getStreamType() ||
            this.mStreamDuration != mi.getStreamDuration()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal objects get equal hash codes.
        return Arrays.hashCode(new Object[]{mContentId, mContentType, mStreamType, mStreamDuration});
    }

    public static class Builder {
        private final String contentId;
        private String contentType;
        private int streamType;
        private long streamDuration;
        private JSONObject customData;
        private MediaMetadata metadata;
        private List<MediaTrack> mediaTracks;
        private List<WebImage> images;
        private TextTrackStyle textTrackStyle;

        /**
         * The content id is required and fixed at construction; null or empty throws
         * IllegalArgumentException.
         */
        public Builder(String contentId) throws IllegalArgumentException {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.contentId = contentId;
        }

        public Builder setContentType(String contentType) throws IllegalArgumentException {
            if (contentType == null || contentType.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Negative durations are rejected; any other value is stored as given.
         */
        public Builder setStreamDuration(long streamDuration) throws IllegalArgumentException {
            if (streamDuration < 0) {
                throw new IllegalArgumentException();
            }
            this.streamDuration = streamDuration;
            return this;
        }

        public Builder setTextTrackStyle(TextTrackStyle textTrackStyle) {
            this.textTrackStyle = textTrackStyle;
            return this;
        }


        /**
         * Only the four STREAM_TYPE_ constants are accepted, INVALID included.
         */
        public Builder setStreamType(int streamType) throws IllegalArgumentException {
            if (streamType != STREAM_TYPE_NONE
                    && streamType != STREAM_TYPE_BUFFERED
                    && streamType != STREAM_TYPE_INVALID
                    && streamType != STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException();
            }
            this.streamType = streamType;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            this.mediaTracks = mediaTracks;
            return this;
        }

        public Builder setImages(List<WebImage> images) {
            this.images = images;
            return this;
        }


        /**
         * Fields never set keep the builder defaults: null objects, stream type 0 (NONE) and
         * duration 0.
         */
        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
