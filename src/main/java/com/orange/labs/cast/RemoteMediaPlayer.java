/*
 * Drives a remote media player over a message channel: every command (load, play, pause, seek,
 * stop, mute, volume, track selection, status request) is sent as a JSON message on one namespace
 * through Cast.CastApi.sendMessage, and its send Status is wrapped in a MediaChannelResult for the
 * caller. Commands are lazy: each returns a PendingResult whose setResultCallback does the send,
 * while await returns either null or a ready local result. Incoming STATUS messages are parsed in
 * onMessageReceived into a single cached MediaStatus, which the getters read. Status changes also
 * stamp the wall-clock time that getApproximateStreamPosition extrapolates from. Two optional
 * listeners are told when status or media info changes.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.oramp.OrampCommandsBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both command sender and channel message receiver, so one instance should be registered
 * for incoming messages on the namespace it sends on, or the cached status is never filled.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public final static String TAG = "RemoteMediaPlayer";

    /**
     * setActiveMediaTracks reports STATUS_FAILED when no media info is cached, and the offline
     * branches of load and requestStatus build Status(0), which equals STATUS_SUCCEEDED; every
     * other result carries whatever Status the send returned.
     */
    public final static int STATUS_SUCCEEDED =      0;
    public final static int STATUS_CANCELED =       2002;
    public final static int STATUS_FAILED =         2100;
    public final static int STATUS_REPLACED =       4;
    public final static int STATUS_TIMED_OUT =      3;

    /**
     * seek accepts these values, and its two shorter overloads pass RESUME_STATE_UNCHANGED, but
     * the value never reaches the seek message.
     */
    public final static int RESUME_STATE_UNCHANGED = 0;
    public final static int RESUME_STATE_PLAY =      1;
    public final static int RESUME_STATE_PAUSE =     2;

    /**
     * Stays null until the first STATUS message; after that the same object is updated in place by
     * MediaStatus.update, and only onMessageReceived writes it.
     */
    private MediaStatus mMediaStatus = null;

    /**
     * Passed as the namespace argument of every sendMessage call in this class, so commands and
     * the receiver's replies share this one channel.
     */
    private String mNamespace = "com.orange.cast.media";
    /**
     * Wall-clock milliseconds of the last status change; onMessageReceived calls
     * onMediaStatusUpdated right after creating mMediaStatus, so once mMediaStatus is non-null
     * this value has been set.
     */
    private long lastStreamInfoTimestamp = 0l;

    /**
     * Interface for status callbacks, invoked when a media status notification is received from the remote player.
     */
    public interface OnStatusUpdatedListener {

        /**
         * Invoked with no arguments, so the listener must read getMediaStatus or
         * getApproximateStreamPosition itself to see what changed.
         */
        public abstract void onStatusUpdated();
    }

    /**
     * Interface for preload status callbacks.
     */
    public interface OnPreloadStatusUpdatedListener {
        public abstract void onPreloadStatusUpdated();
    }

    /**
     * Interface for queue status callbacks.
     */
    public interface OnQueueStatusUpdatedListener {
        public abstract void onQueueStatusUpdated();
    }

    /**
     * Interface for metadata callbacks, invoked when the media information received from the remote player changes.
     */
    public interface OnMetadataUpdatedListener {
        /**
         * Fired by onMediaInfoUpdated: for the first STATUS only when it carries media info, and
         * later only when MediaStatus.update reports the media-info bit.
         */
        public abstract void onMetadataUpdated();
    }

    /**
     * Every MediaChannelResult built in this class returns null from getCustomData; only getStatus
     * carries information.
     */
    public interface MediaChannelResult extends Result {
        public JSONObject getCustomData();
    }

    /**
     * Holds one listener; setting a new one replaces the old, and null turns notifications off.
     */
    private OnMetadataUpdatedListener mOnMetadataUpdatedCallback = null;

    /**
     * Single slot like the metadata listener, read by onMediaStatusUpdated on each status change.
     */
    private OnStatusUpdatedListener mOnStatusUpdatedCallback = null;

    /*
    * Returns the current approximate stream position as computed from the last
    * MediaStatus, the elapsed time since it was received, and the playback
    * rate. If the media is not playing, the last reported stream position from
    * the last MediaStatus is returned.
    */
    public long getApproximateStreamPosition() {
        if(null == mMediaStatus) {
            return 0;
        }

        double mediaPlaybackRate = mMediaStatus.getPlaybackRate();
        long mediaStreamPosition = mMediaStatus.getStreamPosition();
        int playerState = mMediaStatus.getPlayerState();
        long streamDuration = getStreamDuration();
        // A zero duration, including the case where no media info is cached, returns 0 before the
        // paused check, so a paused item with an unknown duration reports 0 rather than its last
        // position.
        if(streamDuration == 0) {
            return 0;
        }

        // Player state 2 means the media is playing
        if ((mediaPlaybackRate == 0) || (playerState != 2)) {
            // Paused, buffering or zero-rate states need no extrapolation, so the receiver's
            // position is returned exactly.
            return mediaStreamPosition;
        }

        // lastStreamInfoTimestamp comes from Date.getTime, which reads the same wall clock as
        // currentTimeMillis, so the difference is real elapsed milliseconds since the last status
        // change.
        long time = System.currentTimeMillis();
        long diff = time - lastStreamInfoTimestamp;
        // Elapsed milliseconds are scaled by the playback rate. For example, a position of 10000
        // with 2500 ms elapsed at rate 1.0 gives 12500. With a duration of 11000, that is clamped
        // to 11000 below.
        long approximatedStreamPosition = mediaStreamPosition + (long) (diff * mediaPlaybackRate);

        // Take streamDuration into account when it is set
        if((streamDuration > 0) && (approximatedStreamPosition > streamDuration)) {
            approximatedStreamPosition = streamDuration;
        }

        return approximatedStreamPosition;
    }

    /**
     * Returns the current MediaInfo, or null if no media status has been received.
     */
    public MediaInfo getMediaInfo() {
        // Reads through the cached status, so the result reflects the latest STATUS message and
        // may change after any incoming update.
        return (mMediaStatus != null) ? mMediaStatus.getMediaInfo() : null;
    }

    /**
     * Returns the current MediaStatus.
     */
    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public String getNamespace() {
        return mNamespace;
    }

    /**
     * Gets the duration of the current media item.
     */
    public long getStreamDuration() {
        // Returns 0 both before any status arrives and when the status has no media info, which
        // getApproximateStreamPosition treats as "position unknown".
        if(mMediaStatus != null && mMediaStatus.getMediaInfo() != null)
            return mMediaStatus.getMediaInfo().getStreamDuration();

        return 0;
    }

    public PendingResult<MediaChannelResult> load(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final MediaInfo mediaInfo) {
        // Defaults to no autoplay, position 0 and no custom data.
        return load(apiClient, mediaInfo, false, 0l, null);
    }

    public PendingResult<MediaChannelResult> load(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay) {
        // Keeps the caller's autoplay flag and starts at position 0.
        return load(apiClient, mediaInfo, autoplay, 0l, null);
    }

    public PendingResult<MediaChannelResult> load(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition) {
        // The play position is passed to OrampCommandsBuilder unchanged, with no check against the
        // stream duration.
        return load(apiClient, mediaInfo, autoplay, playPosition, null);
    }

    public PendingResult<MediaChannelResult> load(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition, final JSONObject customData) {

        // Connection is checked once, when load is called; if the connection drops before
        // setResultCallback the linked branch still sends.
        boolean isLinkedMirror = (apiClient.isConnected() && apiClient.getController().isConnected());
        MediaChannelResult result = null;

        // In this branch the load message is built and sent only inside setResultCallback, so a
        // caller that only calls await gets null and nothing is sent; each further
        // setResultCallback call sends the message again.
        if (isLinkedMirror) {
            return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return null;
                }

                @Override
                public MediaChannelResult await(long duration, TimeUnit unit) {
                    return null;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                    // The message is built when the callback is set, so it uses the mediaInfo,
                    // autoplay, position and customData captured when load was called.
                    Cast.CastApi.sendMessage(
                            apiClient,
                            getNamespace(),
                            OrampCommandsBuilder.buildLoadMessage(mediaInfo, autoplay, playPosition, customData)
                    ).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(final Status result) {
                                    // Every send Status reaches the caller's callback, as for
                                    // play, pause, seek and the other commands.
                                        callback.onResult(
                                                new MediaChannelResult() {
                                                    @Override
                                                    public Status getStatus() {
                                                        return result;
                                                    }

                                                    @Override
                                                    public JSONObject getCustomData() {
                                                        return null;
                                                    }
                                                }
                                        );
                                }
                            }
                    );
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    // Delegates with duration 0 and a null unit; the timed variant never reads
                    // either argument, so no timeout applies.
                    setResultCallback(callback, 0, null);
                }
            };
        }
        else {
            // When not connected, load sends nothing and reports an immediate Status(0), the
            // STATUS_SUCCEEDED value, so callers cannot tell from the status that the media was
            // never loaded.
            result = new MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return new Status(0);
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }
            };

            // The result is copied to a final local so the anonymous PendingResult below can
            // capture it.
            final MediaChannelResult finalResult = result;

            return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return finalResult;
                }

                @Override
                public MediaChannelResult await(long duration, TimeUnit unit) {
                    return finalResult;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                    // The callback runs synchronously on the caller's thread, before
                    // setResultCallback returns.
                    callback.onResult(finalResult);
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }
            };
        }
    }

    public PendingResult<MediaChannelResult> pause(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, JSONObject jsonObject) {
        // The JSONObject is dropped; the pause message carries no custom data.
        return pause(orangeApiClient);
    }


    /**
     * Unlike load and requestStatus, play checks no connection state and always attempts the send
     * when a callback is set.
     */
    public PendingResult<MediaChannelResult> play(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient) {
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                // Nothing is sent until setResultCallback is called; await alone returns null
                // without sending.
                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildPlayMessage()
                ).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(final Status result) {

                                // The wrapped Status reports only whether the message went out,
                                // not whether the remote player started playing; that shows up
                                // later as a STATUS message.
                                callback.onResult(
                                        new MediaChannelResult() {
                                            @Override
                                            public Status getStatus() {
                                                return result;
                                            }

                                            @Override
                                            public JSONObject getCustomData() {
                                                return null;
                                            }

                                        }
                                );

                            }
                        }
                );
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }


    public PendingResult<MediaChannelResult> play(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, JSONObject jsonObject) {
        // The JSONObject is ignored and plain play is sent.
        return play(orangeApiClient);
    }

    /**
     * Same lazy pattern as play: the pause message goes out only when a callback is set, once per
     * setResultCallback call.
     */
    public PendingResult<MediaChannelResult> pause(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient) {
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildPauseMessage()
                ).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(final Status result) {

                                callback.onResult(
                                        new MediaChannelResult() {
                                            @Override
                                            public Status getStatus() {
                                                return result;
                                            }

                                            @Override
                                            public JSONObject getCustomData() {
                                                return null;
                                            }
                                        }
                                );

                            }
                        }
                );

            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    public PendingResult<MediaChannelResult> requestStatus(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient) {
        // Same connection test as load, evaluated when requestStatus is called.
        boolean isLinkedMirror = (apiClient.isConnected() && apiClient.getController().isConnected());
        MediaChannelResult result = null;

        if (isLinkedMirror) {
            return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return null;
                }

                @Override
                public MediaChannelResult await(long duration, TimeUnit unit) {
                    return null;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                    // The callback receives only the send Status; any status data the receiver
                    // sends back arrives through onMessageReceived, and only that method changes
                    // mMediaStatus.
                    Cast.CastApi.sendMessage(
                            apiClient,
                            getNamespace(),
                            OrampCommandsBuilder.buildInfoMessage()
                    ).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(final Status result) {

                                    callback.onResult(
                                            new MediaChannelResult() {

                                                @Override
                                                public Status getStatus() {
                                                    return result;
                                                }

                                                @Override
                                                public JSONObject getCustomData() {
                                                    return null;
                                                }
                                            }
                                    );
                                }

                            }
                    );

                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }
            };
        } else {
            // Offline, requestStatus reports Status(0) without sending, and the cached
            // mMediaStatus is left as it was.
            result = new MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return new Status(0);
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }
            };


            final MediaChannelResult finalResult = result;

            return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return finalResult;
                }

                @Override
                public MediaChannelResult await(long duration, TimeUnit unit) {
                    return finalResult;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                    callback.onResult(finalResult);
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }
            };
        }
    }

    public PendingResult<MediaChannelResult> seek(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, long l) {
        // Seeks with RESUME_STATE_UNCHANGED and no custom data.
        return seek(orangeApiClient, l, RemoteMediaPlayer.RESUME_STATE_UNCHANGED, null);
    }

    public PendingResult<MediaChannelResult> seek(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, long l, int i) {
        // The resume state is forwarded but, as in the four-argument seek, never sent.
        return seek(orangeApiClient, l, i, null);
    }


    // resumeState and notUsed are accepted for API compatibility but are not sent to the receiver
    public PendingResult<MediaChannelResult> seek(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient,
                                                  final long position,
                                                  final int resumeState,
                                                  final JSONObject notUsed) {

        // The position goes into buildSeekMessage as given; no clamping against getStreamDuration
        // and no negative check happen here.
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                // Like the other commands, the seek is sent only when setResultCallback runs, and
                // each call sends it again.
                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildSeekMessage(position))
                        .setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(final Status result) {
                                        callback.onResult(
                                                new MediaChannelResult() {
                                                    @Override
                                                    public Status getStatus() {
                                                        return result;
                                                    }

                                                    @Override
                                                    public JSONObject getCustomData() {
                                                        return null;
                                                    }
                                                }
                                        );
                                    }

                                }
                        );
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };


    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        // Replaces any earlier listener; pass null to stop metadata notifications.
        mOnMetadataUpdatedCallback = listener;
    }


    /**
     * Called from onMediaStatusUpdated after lastStreamInfoTimestamp is refreshed.
     */
    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        // Only one status listener is kept; a later call replaces the earlier one.
        mOnStatusUpdatedCallback = listener;
    }

    /**
     * The mute flag goes to buildMuteMessage as given; this class does not track the mute state
     * locally.
     */
    public PendingResult<MediaChannelResult> setStreamMute(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final boolean muteState) {
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> result, long duration, TimeUnit unit) {

                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildMuteMessage(muteState))
                        .setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(final Status result2) {
                                        // The caller's callback is the parameter named result
                                        // here, so the send Status is named result2 to keep both
                                        // in scope.
                                        result.onResult(
                                                new MediaChannelResult() {
                                                    @Override
                                                    public Status getStatus() {
                                                        return result2;
                                                    }

                                                    @Override
                                                    public JSONObject getCustomData() {
                                                        return null;
                                                    }
                                                }
                                        );
                                    }

                                }
                        );

            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> result) {
                setResultCallback(result, 0, null);
            }
        };
    }


    public PendingResult<MediaChannelResult> setStreamMute(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, boolean b, JSONObject jsonObject) {
        // The JSONObject argument is discarded.
        return setStreamMute(orangeApiClient, b);
    }


    public PendingResult<MediaChannelResult> setStreamVolume(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final double volume)
            throws IllegalArgumentException {
        // Validation runs when setStreamVolume is called, before any PendingResult exists, so 1.5
        // or -0.1 throw at once while 0.0 and 1.0 are accepted.
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume must be a value between 0.0 and 1.0");
        }

        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> result, long duration, TimeUnit unit) {
                // The volume already passed the range check, so buildVolumeMessage only ever sees
                // values from 0.0 to 1.0.
                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildVolumeMessage(volume))
                        .setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(final Status result2) {
                                        result.onResult(
                                                new MediaChannelResult() {
                                                    @Override
                                                    public Status getStatus() {
                                                        return result2;
                                                    }

                                                    @Override
                                                    public JSONObject getCustomData() {
                                                        return null;
                                                    }
                                                }
                                        );
                                    }
                                }
                        );
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> result) {
                setResultCallback(result, 0, null);
            }
        };
    }


    public PendingResult<MediaChannelResult> setStreamVolume(com.orange.labs.cast.common.oms.api.OrangeApiClient client, double volume, JSONObject notUsed)
            throws IllegalArgumentException {
        // The JSONObject is dropped; the range check still applies through the two-argument
        // overload.
        return setStreamVolume(client, volume);

    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient, final long[] trackIds) {
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {

                // The cache is checked when the callback is set, not when setActiveMediaTracks is
                // called, so a STATUS arriving in between changes which branch runs.
                if ((mMediaStatus == null) || (mMediaStatus.getMediaInfo() == null)) {
                    // Without cached media info the track message cannot be built, so
                    // STATUS_FAILED is reported synchronously and nothing is sent.
                    callback.onResult(
                            new MediaChannelResult() {
                                @Override
                                public Status getStatus() {
                                    return new Status(STATUS_FAILED);
                                }

                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }
                            }
                    );
                } else {

                    // The message combines the currently cached MediaInfo with the requested track
                    // ids; the ids are not checked against that media's tracks here.
                    Cast.CastApi.sendMessage(
                            apiClient,
                            getNamespace(),
                            OrampCommandsBuilder.buildUpdateTrackMessage(mMediaStatus.getMediaInfo(), trackIds)
                    ).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(final Status result) {
                                    callback.onResult(
                                            new MediaChannelResult() {
                                                @Override
                                                public Status getStatus() {
                                                    return result;
                                                }

                                                @Override
                                                public JSONObject getCustomData() {
                                                    return null;
                                                }
                                            }
                                    );
                                }
                            }
                    );

                }

            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Same lazy pattern as play and pause; stop does not clear mMediaStatus, which changes only
     * when a later STATUS message arrives.
     */
    public PendingResult<MediaChannelResult> stop(final com.orange.labs.cast.common.oms.api.OrangeApiClient apiClient) {
        return new com.orange.labs.cast.common.oms.api.PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long duration, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long duration, TimeUnit unit) {
                Cast.CastApi.sendMessage(
                        apiClient,
                        getNamespace(),
                        OrampCommandsBuilder.buildStopMessage()
                ).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(final Status result) {

                                callback.onResult(
                                        new MediaChannelResult() {
                                            @Override
                                            public Status getStatus() {
                                                return result;
                                            }

                                            @Override
                                            public JSONObject getCustomData() {
                                                return null;
                                            }
                                        }
                                );

                            }
                        }
                );

            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }


    public PendingResult<MediaChannelResult> stop(com.orange.labs.cast.common.oms.api.OrangeApiClient orangeApiClient, JSONObject jsonObject) {
        // The JSONObject is dropped and a plain stop is sent.
        return stop(orangeApiClient);

    }


    /**
     * RECEIVERS SPECIFIC METHOD
     */
    @Override
    public void onMessageReceived(CastDevice mCastDevice, String namespace, String message) {
        // Logs the device's friendly name and the raw message text on every call, before any
        // parsing.
        OCastLog.d(TAG, "Msg from " + mCastDevice.getFriendlyName() + ": " + message);

        JSONObject jsonMessage = null;
        try {
            // Malformed JSON throws JSONException here and jumps to the catch, leaving the cached
            // status and listeners untouched.
            jsonMessage = new JSONObject(message);

            if (jsonMessage != null && jsonMessage.has("type")) {
                // Types not listed in the switch have no default case and are ignored, as are
                // messages without a "type" field.
                switch (jsonMessage.getString("type")) {
                    // Load failure and cancellation messages are accepted but cause no state
                    // change and no listener call.
                    case "LOAD_FAILED":
                    case "LOAD_CANCELLED":
                        break;
                    case "RESPONSE":
                        break;
                    case "STATUS":
                        // A STATUS message without a "status" object makes getJSONObject throw
                        // JSONException, so the message is dropped before mMediaStatus is touched.
                        JSONObject mediaStatus = jsonMessage.getJSONObject("status");

                        // The first status builds the cache, so both listeners fire: status first,
                        // then metadata only if the new MediaStatus holds media info.
                        if (mMediaStatus == null) {
                            mMediaStatus = new MediaStatus(mediaStatus);
                            onMediaStatusUpdated();
                            if (mMediaStatus.getMediaInfo() != null) {
                                onMediaInfoUpdated();
                            }

                        } else {
                            // Bit 1: media info changed, bit 2: status changed
                            int next = mMediaStatus.update(mediaStatus);
                            // For example, update returning 3 fires the metadata listener and then
                            // the status listener; returning 1 fires only metadata and leaves
                            // lastStreamInfoTimestamp unchanged; returning 0 fires nothing.
                            if ((next & 1) != 0) {
                                onMediaInfoUpdated();
                            }

                            if ((next & 2) != 0) {
                                onMediaStatusUpdated();
                            }
                        }

                        break;
                }
            }

        } catch (JSONException e) {
            // Parse errors are printed and swallowed, so a bad message never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Public, so an outside call also resets the timestamp and notifies the listener even when no
     * new status has arrived.
     */
    public void onMediaStatusUpdated() {
        // The timestamp is refreshed before the listener runs, so a listener that calls
        // getApproximateStreamPosition measures from this status.
        lastStreamInfoTimestamp = new Date().getTime();

        if (mOnStatusUpdatedCallback != null) {
            mOnStatusUpdatedCallback.onStatusUpdated();
        }
    }

    public void onMediaInfoUpdated() {
        // A missing listener simply means the change goes unreported; the cached MediaInfo is
        // already current when the listener runs.
        if (mOnMetadataUpdatedCallback != null) {
            mOnMetadataUpdatedCallback.onMetadataUpdated();
        }
    }
}
