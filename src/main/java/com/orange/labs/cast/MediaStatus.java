package com.orange.labs.cast;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the current status of media playback for device controller.
 */
public class MediaStatus {

    /**
     * Invalid player state. This can be used as a return value from methods that have an integer
     * return type.
     */
    public static final int PLAYER_STATE_UNKNOWN = 0;

    /**
     * Idle state: player is idle.
     */
    public static final int PLAYER_STATE_IDLE = 1;

    /**
     * Playing state: player is actively playing content.
     */
    public static final int PLAYER_STATE_PLAYING = 2;

    /**
     * Paused state: player is paused in the middle of content.
     */
    public static final int PLAYER_STATE_PAUSED = 3;

    /**
     * Buffering state: the player is buffering before it can start to play the content or continue
     * playing the content.
     */
    public static final int PLAYER_STATE_BUFFERING = 4;

    /**
     * Playback of the current media has finished.
     */
    public static final int IDLE_REASON_FINISHED = 1;

    /**
     * Playback of the current media has been canceled.
     */
    public static final int IDLE_REASON_CANCELED = 2;

    /**
     * Playback of the current media has been interrupted by another actor.
     */
    public static final int IDLE_REASON_INTERRUPTED = 3;

    /**
     * Playback of the current media has terminated prematurely with an error.
     */
    public static final int IDLE_REASON_ERROR = 4;

    /**
     * This is the value used when no "idle_reason" was received.
     */
    public static final int IDLE_REASON_NONE = 0;

    /**
     * The next item in the media queue follows when media ends and the last item is followed by
     * the first item.
     *
     */
    public static final int REPEAT_MODE_REPEAT_ALL = 1;

    /**
     * The current item is played repeatedly when media ends.
     *
     */
    public static final int REPEAT_MODE_REPEAT_SINGLE = 2;

    /**
     * The next item in the media queue follows when media ends and the last item is followed by
     * the first item. The above queue items are played in a shuffled order.
     *
     */
    public static final int REPEAT_MODE_REPEAT_ALL_AND_SHUFFLE = 3;

    /**
     * Playback ends when the last item in the media queue ends or the media queue empties if the
     * user manually skips over the end of the queue.
     *
     */
    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    /**
     * This bitmask indicates that the status of the current media has been updated.
     *
     */
    public static final int MASK_MEDIA_INFO_UPDATED = 0x00000001;

    /**
     * This bitmask indicates that the status of the media session has been updated.
     *
     */
    public static final int MASK_MEDIA_STATUS_UPDATED = 0x2;

    /**
     * The media session can be paused by the media session controller.
     *
     */
    public static final long COMMAND_PAUSE = 1;

    /**
     * The media session can be seeked by the media session controller.
     *
     */
    public static final long COMMAND_SEEK = 1 << 1;

    /**
     * The volume of the receiver device can be changed by the media session controller.
     *
     */
    public static final long COMMAND_SET_VOLUME = 1 << 2;

    /**
     * Playback audio output mute can be toggled by the media session controller.
     *
     */
    public static final long COMMAND_TOGGLE_MUTE = 1 << 3;

    /**
     * The media session can skip forward an item in the media queue by the media session controller.
     *
     */
    public static final long COMMAND_SKIP_FORWARD = 1 << 4;

    /**
     * The media session can skip backward an item in the media queue by the media session controller.
     *
     */
    public static final long COMMAND_SKIP_BACKWARD = 1 << 5;

    // Media Information
    private MediaInfo mMediaInfo = null;

    private int mIdleReason;

    // Media Status
    private int mPlayerState;
    private double mPlaybackRate;

    private long mStreamPosition;
    private double mStreamVolume;
    private boolean mIsMute = false;
    private List<Long> mSupportedCommands;

    // Text Tracks
    private long[] mActiveTrackIds;

    public MediaStatus(JSONObject jsonObject) throws JSONException {

        JSONObject mediaInfoJson;

        // Without "content_info", mMediaInfo and mActiveTrackIds stay null, so getMediaInfo() and
        // getActiveTrackIds() return null.
        if (jsonObject.has("content_info")) {
            mediaInfoJson = jsonObject.getJSONObject("content_info");
            mMediaInfo = new MediaInfo(mediaInfoJson);

            if (mediaInfoJson.has("tracks") && !mediaInfoJson.isNull("tracks")) {
                mActiveTrackIds = MediaTrack.getActiveTracksIds(mediaInfoJson.getJSONObject("tracks"));
            } else {
                mActiveTrackIds = null;
            }
        }

        // Read whatever the state, unlike update(), which takes it only while idle.
        if (jsonObject.has("idle_reason")) {
            mIdleReason = jsonObject.getInt("idle_reason");
        } else {
            mIdleReason = IDLE_REASON_NONE;
        }

        if (jsonObject.has("state")) {
            mPlayerState = jsonObject.getInt("state");
        } else {
            mPlayerState = PLAYER_STATE_UNKNOWN;
        }

        // The rate is derived, not read. It is 1 while playing and 0 in every other state,
        // buffering included.
        if (mPlayerState == PLAYER_STATE_PLAYING) {
            mPlaybackRate = 1;
        } else {
            mPlaybackRate = 0;
        }

        if (jsonObject.has("current_time")) {
            // "current_time" is in seconds. It is scaled to milliseconds and truncated, so 12.3456
            // becomes 12345.
            mStreamPosition = (long) (jsonObject.getDouble("current_time") * 1000);
        } else {
            mStreamPosition = 0;
        }

        if (jsonObject.has("volume")) {
            mStreamVolume = jsonObject.getDouble("volume");
        } else {
            mStreamVolume = 0.0;
        }

        if (jsonObject.has("muted")) {
            mIsMute = jsonObject.getBoolean("muted");
        } else {
            mIsMute = false;
        }

        mSupportedCommands = null;
    }

    static int getPlayerStateFromString(String playerStateString) {
        int state = -1;
        // A null string throws NullPointerException. Any unlisted value leaves state at -1, which
        // the second switch maps to PLAYER_STATE_UNKNOWN. "closed", "finished" and "connecting"
        // all become PLAYER_STATE_IDLE, and no idle reason is set here.
        switch (playerStateString) {
            case "closed":
                state = PLAYER_STATE_IDLE;
                break;
            case "paused":
                state = PLAYER_STATE_PAUSED;
                break;
            case "buffering":
                state = PLAYER_STATE_BUFFERING;
                break;
            case "playing":
                state = PLAYER_STATE_PLAYING;
                break;
            case "finished":
                state = PLAYER_STATE_IDLE;
                break;
            case "connecting":
                state = PLAYER_STATE_IDLE;
                break;
        }
        switch (state) {
            case PLAYER_STATE_IDLE:
                return PLAYER_STATE_IDLE;
            case PLAYER_STATE_PLAYING:
                return PLAYER_STATE_PLAYING;
            case PLAYER_STATE_PAUSED:
                return PLAYER_STATE_PAUSED;
            case PLAYER_STATE_BUFFERING:
                return PLAYER_STATE_BUFFERING;
            default:
                return PLAYER_STATE_UNKNOWN;
        }
    }

    /**
     * Returns the custom data of the media that is currently playing - see {@link MediaInfo#getCustomData()}.
     *
     */
    public JSONObject getCustomData() {
        return mMediaInfo != null ? mMediaInfo.getCustomData() : null;
    }

    /**
     * If the media session is in the {@link #PLAYER_STATE_IDLE}state, this method returns a reason to
     * explain why the player has reached that state.
     *
     */
    public int getIdleReason() {
        return mIdleReason;
    }

    /**
     * The {@link MediaInfo} of the media item associated with the status.
     *
     */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * Returns the current playback rate: {@code 1.0} while playing, {@code 0.0} otherwise.
     *
     */
    public double getPlaybackRate() {
        return mPlaybackRate;
    }

    /**
     * Returns the current play state of the media session. In most situations, the value is one of
     * the known player states, for example, {@link #PLAYER_STATE_PLAYING}, {@link #PLAYER_STATE_PAUSED},
     * {@link #PLAYER_STATE_IDLE} and {@link #PLAYER_STATE_BUFFERING}.
     *
     */
    public int getPlayerState() {
        return mPlayerState;
    }

    /**
     * Returns the stream's playback position (current time), relative to the start of the stream's timeline,
     * in milliseconds.
     *
     */
    public long getStreamPosition() {
        return mStreamPosition;
    }

    /**
     * Returns the stream's volume. A muted stream is indicated by the {@link #isMute()} method.
     *
     */
    public double getStreamVolume() {
        return mStreamVolume;
    }

    /**
     * Gets an array of the IDs of the currently active tracks. If this is {@code null}, then no
     * tracks are active.
     *
     */
    public long[] getActiveTrackIds() {
        return mActiveTrackIds;
    }

    /**
     * Determines whether a certain media command is supported by the media session.
     *
     */
    public boolean isMediaCommandSupported(long commandFlags) {
        // Flags are matched as one list element. A combination such as COMMAND_PAUSE |
        // COMMAND_SEEK matches only if that exact value was stored. While the list is null, every
        // query returns false.
        return mSupportedCommands != null && mSupportedCommands.contains(commandFlags);
    }

    /**
     * Indicates whether the stream is currently muted.
     *
     */
    public boolean isMute() {
        return mIsMute;
    }

    /**
     * Updates the status of the stream and returns a bitmask of the updated parts.
     *
     */
    public int update(JSONObject jsonObject) throws JSONException {
        // The result combines MASK_MEDIA_INFO_UPDATED and MASK_MEDIA_STATUS_UPDATED, and 0 means
        // nothing changed. Optional keys that are absent keep their previous values.
        int updateBitMask = 0x00;

        if (jsonObject.has("content_info")) {
            JSONObject mediaInfoJson = jsonObject.getJSONObject("content_info");
            if (mMediaInfo != null) {
                int mediaInfoBitMask = mMediaInfo.update(mediaInfoJson);
                // Only the lowest bit of the MediaInfo mask is mapped. Any other bits it reports
                // are dropped.
                if ((mediaInfoBitMask & 1) != 0) {
                    updateBitMask |= MASK_MEDIA_INFO_UPDATED;
                }
            } else {
                // The first content_info seen after construction without one always reports a
                // media info change.
                mMediaInfo = new MediaInfo(mediaInfoJson);
                updateBitMask |= MASK_MEDIA_INFO_UPDATED;
            }

            if (mediaInfoJson.has("tracks") && !mediaInfoJson.isNull("tracks")) {
                long[] activeTracks = MediaTrack.getActiveTracksIds(mediaInfoJson.getJSONObject("tracks"));
                // Arrays.equals is order-sensitive and treats two nulls as equal. The same IDs in
                // a different order therefore count as a change.
                if (!Arrays.equals(activeTracks, mActiveTrackIds)) {
                    mActiveTrackIds = activeTracks;
                    updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
                }
            } else if (mActiveTrackIds != null) {
                mActiveTrackIds = null;
                updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
            }
        }

        // Unlike the constructor, update() requires "state". Without it a JSONException is thrown
        // after content_info has already been applied, leaving the object partly updated.
        int playerState = jsonObject.getInt("state");
        if (playerState != mPlayerState) {
            mPlayerState = playerState;
            updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
        }

        // The idle reason is read only while idle. A reason sent with another state is ignored,
        // and the last idle reason is kept.
        if (mPlayerState == PLAYER_STATE_IDLE && jsonObject.has("idle_reason")) {
            int idleReason = jsonObject.getInt("idle_reason");
            if (idleReason != mIdleReason) {
                mIdleReason = idleReason;
                updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
            }
        }

        if (mPlayerState == PLAYER_STATE_PLAYING) {
            mPlaybackRate = 1;
        } else {
            mPlaybackRate = 0;
        }

        if (jsonObject.has("current_time")) {
            long currentTime = (long) (jsonObject.getDouble("current_time") * 1000);
            if (currentTime != mStreamPosition) {
                mStreamPosition = currentTime;
                updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
            }
        }

        if (jsonObject.has("volume")) {
            double volume = jsonObject.getDouble("volume");
            // The comparison is exact, so any difference in volume, however small, reports a
            // status change.
            if (volume != mStreamVolume) {
                mStreamVolume = volume;
                updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
            }
        }

        if (jsonObject.has("muted")) {
            boolean isMute = jsonObject.getBoolean("muted");
            if (isMute != mIsMute) {
                mIsMute = isMute;
                updateBitMask |= MASK_MEDIA_STATUS_UPDATED;
            }
        }

        mSupportedCommands = null; // not implemented
        return updateBitMask;

    }
}
