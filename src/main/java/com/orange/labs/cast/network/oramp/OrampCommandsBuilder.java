package com.orange.labs.cast.network.oramp;

import com.orange.labs.cast.MediaInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains utility methods to construct commands to send to the receiver using the ORAMP protocol.
 */
public class OrampCommandsBuilder {

    /**
     * Constructs a cavium message (used to communicate with the receiver)
     *
     * @param sequence  The sequence number of the command.
     * @param content   The content to be sent.
     * @param from_ns   The namespace which received the command.
     * @param from_id   The senderId of the original sender.
     * @return  The built command.
     */
    public static String buildCaviumMessage(long sequence, String content, String from_ns, String from_id) {
        // content must be the text of a JSON object. Otherwise a JSONException is thrown and an
        // empty string is returned.
        JSONObject obj = new JSONObject();

        try {
            obj.put("namespace", from_ns);
            obj.put("sender_id", from_id);
            obj.put("data", new JSONObject(content));

            // The inner object is sent as a quoted JSON string, not as nested JSON. The
            // replacements undo slash escaping: a "/" that would appear as "\\\/" after quoting
            // ends up as a plain "/".
            return "{ \"command\" : \"sendMessageToBrowser\", \"class\" : \"comms\", \"sequence\" : " + sequence +
                    ", \"params\" : { \"message\" : " +
                    JSONObject.quote(obj.toString()).replace("\\\\/", "/").replace("\\/", "/") + " } } ";

        } catch (JSONException e) {
            // Callers receive an empty string, not an exception, when content is invalid.
            return "";
        }
    }

    /**
     * Commands dedicated to the Ramp application.
     */
    private enum RampCommands {
        /**
         * Constant names are sent verbatim as "type", so renaming one changes the wire value.
         */
        LOAD,
        PLAY,
        STOP,
        INFO,
        VOLUME,
        SELECT_TRACKS,
        CLOSE
    }

    private static String buildRampMessage(RampCommands cmd, Map<String, Object> params) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The id is the current time in milliseconds, so two commands built in the same
            // millisecond get the same id.
            jsonObj.put("cmd_id", System.currentTimeMillis());
            jsonObj.put("type", cmd.name());
            if (params != null) {
                // Entries are added after cmd_id and type, so a key with either name replaces it.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    jsonObj.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            // The object built so far is still returned.
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Constructs the LOAD command.
     *
     * @param mediaInfo   The media to load.
     * @param autoPlay    Whether playback starts automatically.
     * @param seek        The position to start the video (in milliseconds).
     * @param credentials Optional custom data sent with the command.
     * @return  The built command.
     */
    public static String buildLoadMessage(MediaInfo mediaInfo, boolean autoPlay, long seek, JSONObject credentials) {
        Map<String, Object> params = new HashMap<>();
        params.put("src", mediaInfo.getContentId());
        params.put("autoplay", autoPlay);
        // Milliseconds are converted to seconds as a double, e.g. 1500 becomes 1.5.
        params.put("play_position", seek / 1000d);
        params.put("content_info", mediaInfo.buildContentInfoJSON());
        if (credentials != null) {
            params.put("custom_data", credentials);
        }

        return buildRampMessage(RampCommands.LOAD, params);
    }

    /**
     * @return The PLAY command.
     */
    public static String buildPlayMessage() {
        return buildRampMessage(RampCommands.PLAY, null);
    }

    /**
     * @return The STOP (PAUSE) command.
     */
    public static String buildPauseMessage() {
        return buildRampMessage(RampCommands.STOP, null);
    }

    /**
     * @return The CLOSE (STOP) Command.
     */
    public static String buildStopMessage() {
        return buildRampMessage(RampCommands.CLOSE, null);
    }

    /**
     * @return The INFO command.
     */
    public static String buildInfoMessage() {
        return buildRampMessage(RampCommands.INFO, null);
    }

    /**
     * Constructs the PLAY command with a given position.
     *
     * @param seek The position (in milliseconds).
     * @return  The built command.
     */
    public static String buildSeekMessage(long seek) {
        Map<String, Object> params = new HashMap<>();
        params.put("position", seek / 1000d);
        // A seek is a PLAY command with a position in seconds, e.g. 90000 ms becomes 90.0.
        return buildRampMessage(RampCommands.PLAY, params);
    }

    /**
     * Constructs the VOLUME command with a given muted state.
     *
     * @param mute  The muted state (true or false).
     * @return  The built command.
     */
    public static String buildMuteMessage(boolean mute) {
        Map<String, Object> params = new HashMap<>();
        params.put("muted", mute);
        return buildRampMessage(RampCommands.VOLUME, params);
    }

    /**
     * Constructs the VOLUME command with a given level.
     *
     * @param level The level.
     * @return  The built command.
     */
    public static String buildVolumeMessage(double level) {
        Map<String, Object> params = new HashMap<>();
        params.put("volume", level);
        return buildRampMessage(RampCommands.VOLUME, params);
    }

    /**
     * Builds the SELECT_TRACKS command with the given active tracks.
     *
     * @param mediaInfo      The media whose tracks are selected.
     * @param activeTrackIds The ids of the active tracks.
     * @return The built command.
     */
    public static String buildUpdateTrackMessage(MediaInfo mediaInfo, long[] activeTrackIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("active_tracks_ids", mediaInfo.buildTracksJSON(activeTrackIds));
        return buildRampMessage(RampCommands.SELECT_TRACKS, params);
    }
}
