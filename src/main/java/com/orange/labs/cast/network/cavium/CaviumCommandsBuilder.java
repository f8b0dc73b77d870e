/*
 * Builds the JSON command strings sent to a Cavium player for reading the volume, setting the
 * volume and muting. Each public builder prepares an optional JSONObject of parameters and passes
 * it to buildCommand. buildCommand joins the class, the command name, the caller's sequence number
 * and those parameters into one string by plain concatenation.
 */
package com.orange.labs.cast.network.cavium;

import org.json.JSONException;
import org.json.JSONObject;

public class CaviumCommandsBuilder {
    /**
     * When params is null the "params" key is left out, so buildGetVolume(7) yields { "command" :
     * "getVolume", "class" : "player", "sequence" : 7 }.
     */
    private static String buildCommand (String commandClass, String command, long sequence, JSONObject params)
    {
        String commandString;
        if (null != params) {
            commandString = "{ \"command\" : \"" + command + "\", \"class\" : \"" + commandClass + "\", \"sequence\" : " + sequence + ", \"params\" : " + params + " }";
        } else {
            commandString = "{ \"command\" : \"" + command + "\", \"class\" : \"" + commandClass + "\", \"sequence\" : " + sequence + " }";
        }
        return commandString;
    }

    public static String buildGetVolume (long sequence)
    {
        return buildCommand("player", "getVolume", sequence, null);
    }

    public static String buildSetVolume (long sequence, double volume)
    {
        JSONObject params = new JSONObject();

        // Convert double value [0., 1.] to int [0,100]
        int intVolume = 0;
        // Values outside [0, 1] are clamped, and values inside it are truncated rather than
        // rounded. For example, -0.2 gives 0, 1.3 gives 100 and 0.555 gives 55. NaN fails both
        // tests and casts to 0.
        if (volume < 0.) {
            intVolume = 0;
        } else if (volume > 1.) {
            intVolume = 100;
        } else {
            intVolume = (int)(volume * 100.);
        }

        // If put raises, the exception is ignored and the command is still built from params.
        try {
            params.put("volume", intVolume);
        } catch (JSONException e) {
        }
        return buildCommand("player", "setVolume", sequence, params);
    }

    public static String buildMute (long sequence, boolean isMute)
    {
        JSONObject params = new JSONObject();

        // Convert boolean value to int
        int intMute = (isMute) ? 1 : 0;

        try {
            params.put("mute", intMute);
        } catch (JSONException e) {
        }
        return buildCommand("player", "mute", sequence, params);
    }
}
